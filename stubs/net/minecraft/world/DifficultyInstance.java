// Stand-in for Minecraft's DifficultyInstance: the local difficulty where a mob spawns; the stand-in's mobs spawn
// the same at every difficulty, so it holds nothing.
package net.minecraft.world;

public class DifficultyInstance {
}
