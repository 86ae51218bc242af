// Stand-in for Minecraft's MobSpawnType: the reason a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    SPAWNER
}
