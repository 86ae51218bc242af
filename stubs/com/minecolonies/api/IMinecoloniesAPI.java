// Stand-in for MineColonies' API entry point: the colony manager and the colony event type registry.
package com.minecolonies.api;

import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.MinecoloniesAPIImpl;
import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.Registry;

public interface IMinecoloniesAPI {
    static IMinecoloniesAPI getInstance() {
        return MinecoloniesAPIImpl.getInstance();
    }

    ColonyManager getColonyManager();

    Registry<ColonyEventTypeRegistryEntry> getColonyEventRegistry();
}
