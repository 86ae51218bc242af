// Stand-in for Minecraft's BlockState: whether the block is solid.
package net.minecraft.world.level.block.state;

public class BlockState {
    private final boolean solid;

    public BlockState(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
