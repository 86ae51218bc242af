/*
 * Holds the helpers that other tests import statically: start writes config and boots a server,
 * raid builds one raid-type JSON object, and has asserts substrings of console output. The tests
 * in this class cover the force command: spawning near the player, each refusal path, random
 * choice among eligible types, chat placeholders and the side named in the boss bar title.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForcedRaidTest {
    /**
     * Prepended to the common settings so that only forced raids run.
     */
    static final String OFF = "enableCustomRaids = false\n";

    /**
     * The common text goes under the "Custom Raid Settings" TOML table. The raids file is written
     * only when types are given, so otherwise the server's default types apply, and single quotes
     * are turned into double quotes so that JSON can be written inline.
     */
    static TestHost start(Path dir, String common, String... raids) throws Exception {
        TestHost.writeConfig(dir, "mccustomraids-common.toml", "[\"Custom Raid Settings\"]\n" + common);
        if (raids.length > 0) {
            TestHost.writeConfig(dir, "mccustomraids-raids.json",
                    ("{'raidTypes':[" + String.join(",", raids) + "]}").replace('\'', '"'));
        }
        return TestHost.server(dir);
    }

    /** A raid type from its fields and entries like "witch 2 2,zombie 1 3". */
    static String raid(String fields, String entries) {
        // Each "name min max" triple becomes one entry object, e.g. "witch 2 2" gives
        // {'entityId':'witch','minCount':2,'maxCount':2}; counts match single digits only, and the
        // commas between triples remain as JSON separators.
        return "{" + fields + ",'spawnEntries':["
                + entries.replaceAll("([^ ,]+) (\\d) (\\d)", "{'entityId':'$1','minCount':$2,'maxCount':$3}") + "]}";
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            // The whole output is the failure message, so a failing run shows what was printed.
            assertTrue(out.contains(part), out);
        }
    }

    @Test
    void forceSpawnsTheRaidNearThePlayer(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF);
        // The default zombie_raid ships disabled, so it must be enabled before it is forced.
        host.console("customraids raidtype enable zombie_raid true");
        String out = host.console("customraids force zombie_raid 3");
        has(out, "Custom raid type=zombie_raid ", " spawned=3 ", "[chat to Dev] A Zombie Raid has begun near your colony!",
                "[bossbar to Dev] Zombie Raid - ");
        assertEquals(3, host.raiders().size());
        for (Mob mob : host.raiders()) {
            // This is a zombie's base 20 health scaled by the default difficulty multiplier.
            assertEquals(30.0F, mob.getMaxHealth());
        }
    }

    @Test
    void forceFailsAndPicksOnlyEligibleTypes(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'off','enabled':false", "zombie 1 1"),
                raid("'id':'high','minColonyRaidLevel':200", "zombie 1 1"), raid("'id':'g'", "ghast 1 1"),
                raid("'id':'ok'", "witch 1 1"));
        ServerPlayer dev = host.launcher.getPlayer();
        // Removing the only player leaves nothing to anchor the raid.
        host.level().players().remove(dev);
        has(host.console("customraids force"), "Error: No online player found to anchor the raid.");
        host.level().players().add(dev);
        // 500,500 lies outside colony 1, while 8,64,8 below lies inside it.
        dev.setPos(500, 64, 500);
        has(host.console("customraids force"), "Error: Player is not inside a MineColonies colony area.");
        dev.setPos(8, 64, 8);
        has(host.console("customraids force bogus"), "Error: Raid type not found: bogus");
        // Colony 1's raid level is 100, under the 200 this type asks for.
        has(host.console("customraids force high"), "Error: Raid type requires colony raid level 200, current=100");
        // A type whose only entry is a ghast is rejected as having no valid spawn entries.
        has(host.console("customraids force g"), "Error: Raid type has no valid spawn entries: g");
        // With off disabled, high above the level and g invalid, only ok can be picked; six tries
        // make a wrong pick likely to show.
        for (int i = 0; i < 6; i++) {
            has(host.console("customraids force"), "type=ok ");
        }
        host.console("customraids raidtype remove ok");
        // Once ok is removed, no type remains eligible at level 100.
        has(host.console("customraids force"), "Error: No eligible raid type for colony raid level 100.");
    }

    @Test
    void spawnPlansFillTheChatPlaceholders(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'p','displayName':'Name','chatMessage':'{raid}|{entity}|{count}|{level}'",
                "minecraft:ghast 1 1,witch 2 2,zombie 1 3"));
        // With an explicit count of 4 the ghast entry is dropped and all four raiders are witches,
        // so {entity} reads "witch x4", {count} reads 4 and {level} reads 100.
        has(host.console("customraids force p 4"), "[chat to Dev] Name|witch x4|4|100");
        // Only witches were spawned, so killing them empties the raid.
        has(host.console("kill witch"), "Killed 4 witch");
        assertTrue(host.raiders().isEmpty());
        String out = host.console("customraids force p");
        // Without a count, each entry rolls its own range: the witch gives exactly 2, the zombie 1
        // to 3 and the ghast none, so {count} is 2 plus the zombie roll.
        Matcher m = Pattern.compile("Dev] Name\\|witch x2, zombie x([1-3])\\|(\\d)\\|100\n").matcher(out);
        assertTrue(m.find(), out);
        assertEquals(Integer.parseInt(m.group(1)) + 2, Integer.parseInt(m.group(2)));
        assertEquals(m.group(2), "" + host.raiders().size());
    }

    @Test
    void barTitleNamesTheRaidCentreSideOfTheTownHall(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'l'", "zombie 1 1"));
        for (int i = 0; i < 6; i++) {
            String out = host.console("customraids force");
            Matcher m = Pattern.compile("center=(-?\\d+),\\d+,(-?\\d+)").matcher(out);
            assertTrue(m.find(), out);
            int x = Integer.parseInt(m.group(1));
            int z = Integer.parseInt(m.group(2));
            // Each centre lies more than 64 blocks from the town hall at the origin on at least
            // one axis.
            assertTrue(Math.max(Math.abs(x), Math.abs(z)) > 64, out);
            // A direction word is dropped within 7 blocks of its axis. For example, a centre at
            // 90,64,3 gives "East" and one at -80,64,-80 gives "North West", and trim removes the
            // trailing space from a lone "North ".
            String label = (z < -7 ? "North " : z > 7 ? "South " : "") + (x < -7 ? "West" : x > 7 ? "East" : "");
            has(out, "[bossbar to Dev] L - " + label.trim() + " 100%");
        }
    }
}
