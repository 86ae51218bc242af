// Stand-in for Minecraft's BuiltInRegistries: the entity type registry with a handful of vanilla hostile mobs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "entity_type"));

    static {
        // Only these nine mobs are registered, whereas Minecraft's entity type registry holds
        // every vanilla entity type.
        mob("zombie", 20);
        mob("husk", 20);
        mob("skeleton", 20);
        mob("stray", 20);
        mob("spider", 16);
        mob("creeper", 20);
        mob("pillager", 24);
        mob("vindicator", 24);
        mob("witch", 26);
    }

    private BuiltInRegistries() {
    }

    private static void mob(String path, float maxHealth) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        ENTITY_TYPE.register(id, EntityType.mob(id, maxHealth));
    }
}
