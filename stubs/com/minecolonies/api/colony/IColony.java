// Stand-in for MineColonies' IColony: a colony's id, centre, claim and raider manager.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IColony {
    int getID();

    BlockPos getCenter();

    Level getWorld();

    boolean isCoordInColony(Level world, BlockPos pos);

    IRaiderManager getRaiderManager();
}
