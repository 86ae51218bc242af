/*
 * Checks the customraids raidtype commands against both the console reply and the saved raids
 * file: listing, adding, removing and tuning types, editing spawn entries by index, reloading,
 * colony info and completion through a trailing "?". Hosts built without a raids file use the
 * default config, whose single zombie_raid type has one zombie entry of 2 to 4.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidTypeCommandsTest {
    static final String RT = "customraids raidtype ";

    /**
     * Compares the whole reply exactly and checks the file for the saved text; error cases pass ""
     * as saved, which any file contains, so only their reply is checked.
     */
    static void step(TestHost host, String line, String reply, String saved) throws Exception {
        assertEquals(reply + "\n", host.console(line));
        assertTrue(host.config("mccustomraids-raids.json").contains(saved), line);
    }

    @Test
    void reloadRereadsTheFile(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);
        TestHost.writeConfig(gameDir, "mccustomraids-raids.json", "{\"raidTypes\":[{\"id\":\"fresh_raid\"}]}");
        // The file is rewritten after startup, so only reload makes fresh_raid replace
        // zombie_raid.
        assertEquals("Custom raid types reloaded.\n", host.console("customraids reload"));
        String list = host.console(RT + "list");
        assertTrue(list.contains("- fresh_raid ") && !list.contains("zombie_raid"), list);
    }

    @Test
    void colonyInfo(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);
        // Colony 1 has raid level 100, and no colony with id 3 exists.
        assertTrue(host.console("customraids colonyinfo 1").contains("Raid Level: 100"));
        assertEquals("Error: Could not find colony with ID: 3\n", host.console("customraids colonyinfo 3"));
        // A trailing ? prints the completions, here the colony ids 1 and 2.
        assertEquals("1 2\n", host.console("customraids colonyinfo ?"));
    }

    @Test
    void listPrintsEveryRaidTypeAndFailsWhenNone(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);
        // Each line gives the name, the composition with short entity names, the enabled flag, the
        // minimum level, the weight, the total count range and the native raid type.
        assertEquals("Configured raid types: 1\n- zombie_raid name=\"Zombie Raid\" composition=zombie 2-4 enabled=false"
                + " minLevel=25 weight=5 totalCount=2-4 mcRaid=none\n", host.console(RT + "list"));
        host.console(RT + "remove zombie_raid");
        // An empty list is reported as an error.
        assertEquals("Error: No raid types configured.\n", host.console(RT + "list"));
    }

    @Test
    void raidTypesAreEdited(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "mccustomraids-common.toml", "[\"Custom Raid Settings\"]\nenableCustomRaids = false\n");
        TestHost host = TestHost.server(gameDir);
        // The longer root name minecoloniescustomraids reaches the same subcommands.
        String rt = "minecoloniescustomraids raidtype ";
        step(host, rt + "remove zombie_raid", "Removed raid type: zombie_raid", "\"raidTypes\": []");
        // The last two numbers, 2 and 5, become the entry's count range, as the list line below
        // shows, and the display name defaults to the id.
        step(host, rt + "add night_raid minecraft:husk 10 3 2 5 norsemen_raid", "Added raid type: night_raid",
                "\"minecoloniesRaidType\": \"norsemen_raid\"");
        step(host, rt + "enable night_raid false", "Updated enabled=false for night_raid", "\"enabled\": false");
        step(host, rt + "setlevel night_raid 40", "Updated minColonyRaidLevel for night_raid => 40",
                "\"minColonyRaidLevel\": 40");
        step(host, rt + "setweight night_raid 9", "Updated weight for night_raid => 9", "\"weight\": 9");
        step(host, rt + "setmcraid night_raid pirate_raid", "Updated minecolonies raid type for night_raid => pirate_raid",
                "\"minecoloniesRaidType\": \"pirate_raid\"");
        assertTrue(host.console(RT + "list").contains("- night_raid name=\"night_raid\" composition=husk 2-5 "));
        // minecraft:dragon is rejected as an entity id.
        step(host, RT + "add x minecraft:dragon 0 1 1 2 none", "Error: Invalid entity id: minecraft:dragon", "");
        step(host, RT + "setweight ghost 3", "Error: Raid type not found: ghost", "");
        assertEquals("night_raid\n", host.console(RT + "remove ?"));
        // Completion after a partial argument filters the candidates, here to three entity ids
        // and, below, to the two pirate raid types.
        assertEquals("minecraft:skeleton minecraft:stray minecraft:spider\n", host.console(RT + "add x s?"));
        assertEquals("pirate_ground_raid pirate_raid\n", host.console(RT + "setmcraid night_raid p?"));
    }

    @Test
    void spawnEntriesAreEdited(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);
        String z = RT + "%s zombie_raid ";
        // addentry appends at index 1, after the default zombie at index 0.
        step(host, z.formatted("addentry") + "minecraft:skeleton 1 3", "Added entry to zombie_raid: minecraft:skeleton 1-3",
                "minecraft:skeleton");
        step(host, z.formatted("setentry") + "1 minecraft:stray 2 5", "Updated entry 1 for zombie_raid => minecraft:stray 2-5",
                "minecraft:stray");
        // setentity and setcount still act on the first entry, but the reply marks them deprecated
        // in favour of setentry.
        step(host, z.formatted("setentity") + "minecraft:husk",
                "Updated first entry entity for zombie_raid => minecraft:husk (deprecated: use setentry)", "minecraft:husk");
        step(host, z.formatted("setcount") + "3 6",
                "Updated first entry count for zombie_raid => 3-6 (deprecated: use setentry)", "\"maxCount\": 6");
        // Entry 0 is now husk 3-6 and entry 1 is stray 2-5.
        assertTrue(host.console(RT + "list").contains("composition=husk 3-6, stray 2-5 "));
        // Only indices 0 and 1 exist, so index 2 is out of range.
        step(host, z.formatted("removeentry") + "2", "Error: Entry index out of range: 2", "");
        step(host, z.formatted("removeentry") + "0", "Removed entry 0 from zombie_raid: minecraft:husk", "");
        // Once husk is removed, stray moves to index 0, and the last remaining entry cannot be
        // removed.
        step(host, z.formatted("removeentry") + "0", "Error: Cannot remove the last spawn entry from zombie_raid", "");
        String file = host.config("mccustomraids-raids.json");
        assertTrue(file.contains("minecraft:stray") && !file.contains("husk"), file);
    }
}
