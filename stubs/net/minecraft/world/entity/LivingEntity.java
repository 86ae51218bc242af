// Stand-in for Minecraft's LivingEntity: health and the max health attribute.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private float health;

    public LivingEntity(EntityType<?> type, Level level, float baseMaxHealth) {
        super(type, level);
        this.maxHealth = new AttributeInstance(baseMaxHealth);
        this.health = baseMaxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attributes.MAX_HEALTH ? maxHealth : null;
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    /**
     * Removes the entity at once, unlike Minecraft, where killing deals damage and the body stays
     * through its death animation.
     */
    @Override
    public void kill() {
        health = 0;
        discard();
    }
}
