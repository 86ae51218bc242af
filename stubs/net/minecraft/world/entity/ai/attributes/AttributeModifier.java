// Stand-in for Minecraft's AttributeModifier: an id'd change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /** Multiplies the value, after the other modifiers, by one plus the amount. */
        ADD_MULTIPLIED_TOTAL
    }
}
