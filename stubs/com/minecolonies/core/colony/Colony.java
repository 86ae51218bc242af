// Stand-in for MineColonies' Colony: an id, a centre (the town hall) in a level, a square claim of the given
// radius on x and z, and its raider manager.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.managers.RaiderManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Colony implements IColony {
    private final int id;
    private final Level world;
    private final BlockPos center;
    private final int claimRadius;
    private final RaiderManager raiderManager;

    public Colony(int id, Level world, BlockPos center, int claimRadius, int raidLevel) {
        this.id = id;
        this.world = world;
        this.center = center;
        this.claimRadius = claimRadius;
        this.raiderManager = new RaiderManager(this, raidLevel);
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public BlockPos getCenter() {
        return center;
    }

    @Override
    public Level getWorld() {
        return world;
    }

    @Override
    public boolean isCoordInColony(Level level, BlockPos pos) {
        return level == world && Math.abs(pos.getX() - center.getX()) <= claimRadius
                && Math.abs(pos.getZ() - center.getZ()) <= claimRadius;
    }

    @Override
    public RaiderManager getRaiderManager() {
        return raiderManager;
    }
}
