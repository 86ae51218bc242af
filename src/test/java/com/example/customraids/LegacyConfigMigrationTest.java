/*
 * Checks that config files under older names are copied to the current mccustomraids names at
 * startup and take effect, and that existing current files are kept.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyConfigMigrationTest {
    /**
     * This is the TOML table header that every common file needs.
     */
    static final String S = "[\"Custom Raid Settings\"]\n";
    /**
     * A single raid type with no minimum level, so colony 1 qualifies for it.
     */
    static final String RAIDS = "{\"raidTypes\":[{\"id\":\"old_raid\",\"minColonyRaidLevel\":0}]}";

    @Test
    void legacyFilesAreCopiedAndInForce(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "customraidsintegration-common.toml", S + "raidChance = 1\n");
        TestHost.writeConfig(gameDir, "dragonsraidsintegration-common.toml", S + "enableCustomRaids = false\n");
        TestHost.writeConfig(gameDir, "dragonsraidsintegration-raids.json", RAIDS);
        // Both older common files exist here, but the result carries the customraidsintegration
        // raidChance and the raid still starts, so the disable switch from the
        // dragonsraidsintegration common file does not land.
        TestHost host = TestHost.server(gameDir);

        assertTrue(host.config("mccustomraids-common.toml").contains("raidChance = 1\n"));
        assertTrue(host.config("mccustomraids-raids.json").contains("old_raid"));
        String out = host.console("");
        // The display name "Old Raid" comes from the id old_raid, since the file gives no name.
        assertTrue(out.contains("[chat to Dev] A Old Raid has begun near your colony!"), out);
        assertTrue(host.console("customraids raidtype list").contains("- old_raid name=\"Old Raid\""));
    }

    @Test
    void existingTargetsAreNotOverwritten(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "mccustomraids-common.toml", S + "raidChance = 3\n");
        TestHost.writeConfig(gameDir, "customraidsintegration-common.toml", S + "raidChance = 7\n");
        TestHost.writeConfig(gameDir, "mccustomraids-raids.json", RAIDS.replace("old", "new"));
        TestHost.writeConfig(gameDir, "customraidsintegration-raids.json", RAIDS);
        TestHost host = TestHost.server(gameDir);

        // Current files are kept even when older files with other values sit beside them.
        assertTrue(host.config("mccustomraids-common.toml").contains("raidChance = 3\n"));
        String list = host.console("customraids raidtype list");
        assertTrue(list.contains("- new_raid") && !list.contains("old_raid"), list);
    }
}
