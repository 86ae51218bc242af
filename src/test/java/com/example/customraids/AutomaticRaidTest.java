/*
 * Checks that raids start on their own from the server tick, honour the cooldown and obey the
 * master switch, building each server through the helpers imported from ForcedRaidTest.
 */
package com.example.customraids;

import static com.example.customraids.ForcedRaidTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutomaticRaidTest {
    /**
     * One raid type that spawns exactly one zombie and is tied to the native barbarian raid, so
     * each start adds one raider and logs a MineColonies event.
     */
    static final String B = raid("'id':'b','minecoloniesRaidType':'barbarian_raid'", "zombie 1 1");

    @Test
    void raidStartsByItselfWithTheNativeRaidThenCoolsDown(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, "raidChance = 1\nraidCooldownSeconds = 60\n", B);
        has(host.console(""), "[chat to Dev] A B has begun near your colony!", "[bossbar to Dev] B - ",
                "[MineColonies] minecolonies:barbarian_raid in colony 1 started at ");
        // These 1180 ticks plus the 20 below make 1200 ticks, which is the 60 second cooldown at
        // Minecraft's 20 ticks per second, so the second raid may begin only in the last batch.
        assertFalse(TestHost.capture(() -> host.launcher.tick(1180)).contains("has begun"));
        has(TestHost.capture(() -> host.launcher.tick(20)), "[chat to Dev] A B has begun");
        // Two raiders means one zombie from each of the two raids.
        assertEquals(2, host.raiders().size());
    }

    @Test
    void noRaidStartsWhenDisabled(@TempDir Path dir) throws Exception {
        // OFF disables custom raids here, so none start even with a chance of 1.
        TestHost host = start(dir, OFF + "raidChance = 1\n", B);
        host.launcher.tick(200);
        assertTrue(host.raiders().isEmpty());
    }
}
