package com.example.customraids.integration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Integration helper for entity-related operations used by the custom raids mod.
 */
public class EntityIntegration {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Resolves an entity type by id; currently always returns null.
   */
  public static EntityType<? extends Mob> getEntityTypeById(String entityId) {
    try {
      LOGGER.debug("Resolving entity type: {}", entityId);
      return null;
    } catch (Exception e) {
      LOGGER.warn("Could not resolve entity type: {}", entityId, e);
      return null;
    }
  }

  /**
   * Checks whether an entity is considered alive.
   */
  public static boolean isEntityAlive(net.minecraft.world.entity.Mob entity) {
    return entity != null && entity.isAlive() && entity.getHealth() > 0;
  }

  /**
   * Applies a simple difficulty multiplier to an entity.
   */
  public static void applyDifficultyMultiplier(net.minecraft.world.entity.Mob entity, double difficultyMultiplier) {
    if (entity == null) {
      return;
    }

    float maxHealth = entity.getMaxHealth();
    var attribute = entity.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
    if (attribute != null) {
      attribute.setBaseValue(maxHealth * difficultyMultiplier);
    }
  }
}
