// Stand-in for MineColonies' Norsemen raid event: a raid in a colony, made from its saved tag.
package com.minecolonies.core.colony.events.raid.norsemenevent;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import net.minecraft.nbt.CompoundTag;

public class NorsemenRaidEvent implements IColonyEvent {
    private final IColony colony;
    private final String type;

    private NorsemenRaidEvent(IColony colony, String type) {
        this.colony = colony;
        this.type = type;
    }

    public static NorsemenRaidEvent loadFromNBT(IColony colony, CompoundTag compound) {
        return new NorsemenRaidEvent(colony, compound.getString("type"));
    }

    @Override
    public String toString() {
        return type + " in colony " + colony.getID();
    }
}
