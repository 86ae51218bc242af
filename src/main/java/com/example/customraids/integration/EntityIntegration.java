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
  private static final net.minecraft.resources.ResourceLocation DIFFICULTY_MODIFIER_ID =
      net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mccustomraids", "difficulty_multiplier");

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
    // Health is checked as well as isAlive, so a mob at zero health counts as dead.
    return entity != null && entity.isAlive() && entity.getHealth() > 0;
  }

  /**
   * Applies a simple difficulty multiplier to an entity: its max health is scaled by one modifier that a later call
   * replaces, and its health raised to the new maximum.
   */
  public static void applyDifficultyMultiplier(net.minecraft.world.entity.Mob entity, double difficultyMultiplier) {
    if (entity == null) {
      return;
    }

    var attribute = entity.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
    if (attribute != null) {
      // The amount is multiplier minus one because ADD_MULTIPLIED_TOTAL scales the total by (1 +
      // amount), so 1.5 gives +0.5 and 20 max health becomes 30. The fixed id makes a repeat call
      // replace the modifier, so multipliers do not compound.
      attribute.addOrReplacePermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
          DIFFICULTY_MODIFIER_ID, difficultyMultiplier - 1.0D,
          net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
      // Runs after the modifier so health fills the new maximum. Without it the mob keeps its old
      // health.
      entity.setHealth(entity.getMaxHealth());
    }
  }
}
