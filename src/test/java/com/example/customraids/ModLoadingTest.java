/*
 * Loads the mod on a fresh server, then checks the default common TOML with its comments and that
 * the default zombie_raid type is listed through the command tree.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {

    @Test
    void loadingTheModWritesTheDefaultConfigAndRegistersTheCommands(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);

        String common = host.config("mccustomraids-common.toml");
        assertTrue(common.contains("enableCustomRaids = true"), common);
        assertTrue(common.contains("raidChance = 100"), common);
        assertTrue(common.contains("#Multiplier for raid entity stats"), common);
        String list = host.console("customraids raidtype list");
        // The default type ships disabled, with a minimum level of 25.
        assertTrue(list.contains("- zombie_raid name=\"Zombie Raid\" composition=zombie 2-4 enabled=false minLevel=25"), list);
    }
}
