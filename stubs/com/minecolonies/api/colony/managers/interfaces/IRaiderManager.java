// Stand-in for MineColonies' IRaiderManager: a colony's raid level, and starting a raid from its settings.
package com.minecolonies.api.colony.managers.interfaces;

import net.minecraft.core.BlockPos;

public interface IRaiderManager {
    int getColonyRaidLevel();

    RaidSpawnResult raiderEvent(RaidSettings settings);

    enum RaidSpawnResult {
        SUCCESS,
        UNKNOWN_RAID_TYPE
    }

    class RaidSettings {
        private final String raidType;
        private final Integer raiderAmount;
        private final BlockPos spawnPos;

        public RaidSettings(boolean forced, String raidType, boolean allowShips, Integer raiderAmount, BlockPos spawnPos) {
            this.raidType = raidType;
            this.raiderAmount = raiderAmount;
            this.spawnPos = spawnPos;
        }

        public String getRaidType() {
            return raidType;
        }

        public Integer getRaiderAmount() {
            return raiderAmount;
        }

        public BlockPos getSpawnPos() {
            return spawnPos;
        }
    }
}
