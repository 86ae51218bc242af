// Stand-in for MineColonies' colony event type registry entry: an event type id and the deserializer that makes
// an event of that type for a colony from its saved tag.
package com.minecolonies.api.colony.colonyEvents.registry;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class ColonyEventTypeRegistryEntry {
    private final BiFunction<IColony, CompoundTag, IColonyEvent> eventCreator;
    private final ResourceLocation registryName;
    private final boolean raid;

    public ColonyEventTypeRegistryEntry(BiFunction<IColony, CompoundTag, IColonyEvent> eventCreator,
                                        ResourceLocation registryName, boolean raid) {
        this.eventCreator = eventCreator;
        this.registryName = registryName;
        this.raid = raid;
    }

    public BiFunction<IColony, CompoundTag, IColonyEvent> getEventCreator() {
        return eventCreator;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public boolean isRaid() {
        return raid;
    }
}
