// Stand-in for MineColonies' API implementation: a fresh colony manager, and the colony event type registry holding
// MineColonies' own raid types until mods register more.
package com.minecolonies.core;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class MinecoloniesAPIImpl implements IMinecoloniesAPI {
    private static final String[] OWN_RAID_TYPES = {
        "amazon_raid", "barbarian_raid", "drowned_pirate_raid", "egyptian_raid", "norsemen_raid", "pirate_ground_raid",
        "pirate_raid"
    };
    private static MinecoloniesAPIImpl instance;

    private final ColonyManager colonyManager = new ColonyManager();
    private final Registry<ColonyEventTypeRegistryEntry> colonyEventRegistry =
            new Registry<>(ResourceLocation.fromNamespaceAndPath("minecolonies", "colonyeventtypes"));

    public MinecoloniesAPIImpl() {
        for (String type : OWN_RAID_TYPES) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecolonies", type);
            // Every type here is created by the Norsemen loader, whereas MineColonies gives each
            // raid type its own event class's loader.
            colonyEventRegistry.register(id, new ColonyEventTypeRegistryEntry(NorsemenRaidEvent::loadFromNBT, id, true));
        }
        instance = this;
    }

    public static MinecoloniesAPIImpl getInstance() {
        return instance;
    }

    @Override
    public ColonyManager getColonyManager() {
        return colonyManager;
    }

    @Override
    public Registry<ColonyEventTypeRegistryEntry> getColonyEventRegistry() {
        return colonyEventRegistry;
    }
}
