package com.example.customraids;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidTypeFileTest {
    static final String FILE = "mccustomraids-raids.json";

    @Test
    void absentFileGetsTheDefaultAndEditsAreSaved(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.server(gameDir);
        String file = host.config(FILE);
        assertTrue(file.contains("\"id\": \"zombie_raid\"") && file.contains("\"enabled\": false")
                && file.contains("\"minColonyRaidLevel\": 25"), file);

        host.console("customraids raidtype setlevel zombie_raid 40");
        assertTrue(host.config(FILE).contains("\"minColonyRaidLevel\": 40"));
    }

    @Test
    void emptyOrMalformedFileIsReplacedByTheDefaultAndAMalformedOneKept(@TempDir Path gameDir) throws Exception {
        for (String text : new String[] {"", "{\"raidTypes\": [ oops"}) {
            Path dir = gameDir.resolve("g" + text.length());
            TestHost.writeConfig(dir, FILE, text);
            TestHost host = TestHost.server(dir);
            assertTrue(host.config(FILE).contains("\"id\": \"zombie_raid\""), text);
            assertTrue(host.console("customraids raidtype list").contains("- zombie_raid"), text);
            Path kept = dir.resolve("config/" + FILE + ".bak");
            assertEquals(!text.isEmpty(), Files.exists(kept) && Files.readString(kept).equals(text), text);
        }
    }

    @Test
    void raidTypesAreNormalisedOnLoad(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, FILE, "{\"raidTypes\":["
                + "{\"id\":\"\u00C9lite Horde\",\"entityId\":\" Minecraft:Husk \",\"minSpawnCount\":5,\"maxSpawnCount\":2},"
                + "{\"id\":\"bones\",\"spawnEntries\":[{\"entityId\":\" minecraft:SKELETON \",\"minCount\":0,\"maxCount\":2},"
                + "{\"entityId\":\"minecraft:stray\",\"minCount\":3,\"maxCount\":1}]}]}");
        TestHost host = TestHost.server(gameDir);

        String list = host.console("customraids raidtype list");
        assertTrue(list.contains("- elite_horde name=\"Elite Horde\" composition=husk 5 "), list);
        assertTrue(list.contains("- bones name=\"Bones\" composition=skeleton 1-2, stray 3 "), list);
        host.console("customraids raidtype setweight bones 2");
        assertTrue(host.config(FILE).contains("\"chatMessage\": \"A {raid} has begun near your colony!\""));
    }
}
