// Stand-in for Minecraft's Level: the base type of a world; ServerLevel holds the state.
package net.minecraft.world.level;

public abstract class Level {
}
