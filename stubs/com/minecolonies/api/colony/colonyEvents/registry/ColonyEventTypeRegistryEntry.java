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

    public ColonyEventTypeRegistryEntry(BiFunction<IColony, CompoundTag, IColonyEvent> eventCreator,
                                        ResourceLocation registryName, boolean raid) {
        this.eventCreator = eventCreator;
    }

    public BiFunction<IColony, CompoundTag, IColonyEvent> getEventCreator() {
        return eventCreator;
    }
}
