/*
 * Forces a raid on a colony chosen by id rather than by the player's position.
 */
package com.example.customraids;

import static com.example.customraids.ForcedRaidTest.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForceColonyTest {
    @Test
    void forceColonyRaidsThatColony(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'ten','minColonyRaidLevel':10", "zombie 1 1"));
        String out = host.console("customraids forcecolony 2 ten");
        // Colony 2 reports level 20, which meets this type's minimum of 10.
        has(out, "type=ten ", "targetColony=2 colonyLevel=20 ", "[chat to Dev] A Ten has begun near your colony!");
        assertFalse(out.contains("[bossbar"), out);
        Matcher m = Pattern.compile("center=(\\d+),\\d+,(\\d+)").matcher(out);
        assertTrue(m.find(), out);
        // This is the Chebyshev distance of the raid centre from 1000,1000, where the test expects
        // colony 2 to lie, and the centre must fall between 64 and 300 blocks out.
        int d = Math.max(Math.abs(Integer.parseInt(m.group(1)) - 1000), Math.abs(Integer.parseInt(m.group(2)) - 1000));
        assertTrue(d > 64 && d < 300, out);
        host.launcher.getPlayer().setPos(1000, 64, 1000);
        // The bar appears only once the player stands at that colony, which is why none showed
        // above.
        has(host.console(""), "[bossbar to Dev] Ten - ");
        has(host.console("customraids forcecolony 9"), "Error: Could not resolve MineColonies colony by id: 9");
    }
}
