// Stand-in for Minecraft's EntityType: an id and a factory of new entities of that type.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /**
     * Minecraft has no such helper; its entity types are built with EntityType.Builder and
     * registered.
     */
    public static EntityType<Mob> mob(ResourceLocation id, float maxHealth) {
        return new EntityType<>(id, (type, level) -> new Mob(type, level, maxHealth));
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
