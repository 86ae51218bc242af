// Stand-in for Minecraft's Registry: ids mapped to values, in the order they were registered.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceLocation name) {
        this.key = ResourceKey.createRegistryKey(name);
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation id, T value) {
        // Registering an id again overwrites the earlier value, whereas Minecraft throws on a
        // duplicate id.
        entries.put(id, value);
        return value;
    }

    public T get(ResourceLocation id) {
        return entries.get(id);
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return entries.keySet();
    }
}
