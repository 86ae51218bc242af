/*
 * Drives the client-side general settings screen: stepping values, paging, saving to the common
 * TOML on Done, and opening the raid editor from the Mods screen's Config button.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralSettingsScreenTest {

    @Test
    void settingsScreenEditsSavesAndOpensTheRaidEditor(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.client(gameDir);
        assertTrue(host.client("").contains("=== screen: Minecolonies CustomRaids - General Settings ==="));
        // One press of "+" lifts the default raid chance of 100 to 110.
        assertTrue(host.press("+").contains("[Raid Chance (1/X): 110]"));
        assertTrue(host.press("Page 1/2").contains("[Boss Bar Radius: "));
        String out = host.press("Done");
        assertTrue(out.contains("=== screen: Mods ==="), out);
        // Done both returns to the Mods screen and writes the edited value.
        assertTrue(host.config("mccustomraids-common.toml").contains("raidChance = 110"));
        host.press("Config");
        assertTrue(host.press("Raid Editor").contains("=== screen: Minecolonies CustomRaids Config ==="));
    }

    @Test
    void eachStepIsClampedToItsRange(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "mccustomraids-common.toml",
                "[\"Custom Raid Settings\"]\nraidDifficultyMultiplier = 4.95\nraidCooldownSeconds = 10\n");
        TestHost host = TestHost.client(gameDir);
        // These clicks hit step buttons by screen coordinates, so a layout change breaks them. At
        // each bound the value stops: 4.95 stops at 5.0, 10 stops at 0 and min entities stops at
        // 1.
        assertTrue(host.client("click 627 229").contains("[Difficulty Mult: 5.0]"));
        assertTrue(host.client("click 239 157").contains("[Cooldown (sec): 0]"));
        assertTrue(host.client("click 239 181").contains("[Min Entities: 1]"));
        host.press("Done");
        // The clamped values must also be the ones Done saves.
        String toml = host.config("mccustomraids-common.toml");
        assertTrue(toml.contains("raidDifficultyMultiplier = 5.0") && toml.contains("raidCooldownSeconds = 0")
                && toml.contains("minEntitiesPerRaid = 1"), toml);
    }
}
