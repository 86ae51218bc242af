// Stand-in for MineColonies' colony manager: the colonies, looked up by id or by nearest centre in a level.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ColonyManager {
    private final List<IColony> colonies = new ArrayList<>();

    public Colony createColony(Level world, BlockPos center, int claimRadius, int raidLevel) {
        Colony colony = new Colony(colonies.size() + 1, world, center, claimRadius, raidLevel);
        colonies.add(colony);
        return colony;
    }

    public IColony getClosestColony(Level world, BlockPos pos) {
        IColony closest = null;
        for (IColony colony : colonies) {
            if (colony.getWorld() == world
                    && (closest == null || colony.getCenter().distSqr(pos) < closest.getCenter().distSqr(pos))) {
                closest = colony;
            }
        }
        return closest;
    }

    public IColony getColonyByWorld(int id, Level world) {
        for (IColony colony : colonies) {
            if (colony.getID() == id && colony.getWorld() == world) {
                return colony;
            }
        }
        return null;
    }

    public List<IColony> getAllColonies() {
        return new ArrayList<>(colonies);
    }
}
