/*
 * Exercises the entity helpers directly on zombies made from the entity registry in the overworld
 * of a bare MinecraftServer, with no config or colonies loaded.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.integration.EntityIntegration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class EntityIntegrationTest {
    private final ServerLevel level = new MinecraftServer().overworld();

    private Mob zombie() {
        return (Mob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse("minecraft:zombie")).create(level);
    }

    @Test
    void multiplierScalesMaxHealthAndOnlyLivingMobsCountAsAlive() {
        Mob mob = zombie();
        // Applying 1.5 twice still gives 30 from a zombie's base 20, not 45, so repeat calls do
        // not compound, and current health is raised to the new maximum.
        EntityIntegration.applyDifficultyMultiplier(mob, 1.5);
        EntityIntegration.applyDifficultyMultiplier(mob, 1.5);
        assertEquals(30.0, mob.getMaxHealth(), 1e-6);
        assertEquals(30.0, mob.getHealth(), 1e-6);
        assertTrue(EntityIntegration.isEntityAlive(mob));
        Mob discarded = zombie();
        discarded.discard();
        Mob dead = zombie();
        dead.setHealth(0);
        // Null, discarded and zero-health mobs must all count as not alive.
        assertFalse(EntityIntegration.isEntityAlive(null) || EntityIntegration.isEntityAlive(discarded)
                || EntityIntegration.isEntityAlive(dead));
        assertNull(EntityIntegration.getEntityTypeById("minecraft:zombie"));
    }
}
