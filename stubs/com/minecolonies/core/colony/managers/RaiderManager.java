// Stand-in for MineColonies' raider manager: the colony's raid level, and raids started when their type is a
// registered colony event type (the event is made with that type's deserializer and printed).
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;
import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class RaiderManager implements IRaiderManager {
    private final IColony colony;
    private final int raidLevel;

    public RaiderManager(IColony colony, int raidLevel) {
        this.colony = colony;
        this.raidLevel = raidLevel;
    }

    @Override
    public int getColonyRaidLevel() {
        return raidLevel;
    }

    @Override
    public RaidSpawnResult raiderEvent(RaidSettings settings) {
        ResourceLocation type = ResourceLocation.tryParse("minecolonies:" + settings.getRaidType());
        ColonyEventTypeRegistryEntry entry = type == null ? null
                : IMinecoloniesAPI.getInstance().getColonyEventRegistry().get(type);
        if (entry == null) {
            return RaidSpawnResult.UNKNOWN_RAID_TYPE;
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.toString());
        IColonyEvent raid = entry.getEventCreator().apply(colony, tag);
        System.out.println("[MineColonies] " + raid + " started at " + settings.getSpawnPos()
                + (settings.getRaiderAmount() == null ? "" : " with " + settings.getRaiderAmount() + " raiders"));
        // No raider entity is spawned here, and the result is SUCCESS whenever the type is
        // registered, unlike MineColonies, whose raids spawn raiders.
        return RaidSpawnResult.SUCCESS;
    }
}
