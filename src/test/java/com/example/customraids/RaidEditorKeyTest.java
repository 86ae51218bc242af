/*
 * Checks the "Open Raid Editor" key mapping: it is bound to key code 75, GLFW's K, and opens the
 * raid editor only when no screen is open.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidEditorKeyTest {

    @Test
    void keyKOpensTheRaidEditorOnlyWhenNoScreenIsOpen(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.client(gameDir);
        KeyMapping key = host.launcher.getClient().keyMappings.stream()
                .filter(k -> k.getName().equals("Open Raid Editor")).findFirst().orElseThrow();
        assertEquals(75, key.getKey());
        // The general settings screen is already open, so the click changes nothing.
        key.click();
        assertTrue(host.client("").contains("=== screen: Minecolonies CustomRaids - General Settings ==="));
        // 256 is GLFW's Escape: the first press goes to the Mods screen and the second to no
        // screen, after which K opens the editor.
        assertTrue(host.client("key 256").contains("=== screen: Mods ==="));
        assertTrue(host.client("key 256").contains("=== no screen open ==="));
        assertTrue(host.client("key 75").contains("=== screen: Minecolonies CustomRaids Config ==="));
    }
}
