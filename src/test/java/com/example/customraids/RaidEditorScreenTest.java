/*
 * Drives the raid editor on a client and checks each action in the saved raids JSON. The actions
 * are toggling and testing a type; creating, navigating and deleting types; editing spawn entries
 * with entity-id completion; renaming with a new id; tuning level and weight; and scrolling. The
 * editor is opened through the settings screen's Raid Editor button, and the helpers below read
 * the file and retype text fields.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidEditorScreenTest {

    private static TestHost editor(Path gameDir) throws Exception {
        TestHost host = TestHost.client(gameDir);
        host.press("Raid Editor");
        return host;
    }

    /**
     * The file is pretty-printed, so newlines with their indentation and the space after each
     * colon are removed, which lets the assertions use compact JSON.
     */
    private static String raids(TestHost host) throws Exception {
        return host.config("mccustomraids-raids.json").replaceAll("\n\\s*", "").replace("\": ", "\":");
    }

    /**
     * Focuses the field by pressing it, sends Backspace (GLFW 259) the erase number of times, then
     * types the text.
     */
    private static String retype(TestHost host, String field, int erase, String text) {
        host.press(field);
        for (int i = 0; i < erase; i++) {
            host.client("key 259");
        }
        return host.client("type " + text);
    }

    @Test
    void editorEnablesARaidTypeAndTestsIt(@TempDir Path gameDir) throws Exception {
        TestHost host = editor(gameDir);
        // The toggle saves and reloads the types, as the reload chat line shows.
        String out = host.press("Status: Disabled");
        assertTrue(out.contains("[chat to Dev] Custom raid types reloaded.") && out.contains("[Status: Enabled]"), out);
        assertTrue(raids(host).contains("\"enabled\":true"));
        out = host.press("Test Raid");
        assertTrue(out.contains("[chat to Dev] A Zombie Raid has begun near your colony!"), out);
        assertFalse(host.raiders().isEmpty());
    }

    @Test
    void newRaidNavigationAndDelete(@TempDir Path gameDir) throws Exception {
        TestHost host = editor(gameDir);
        // New Raid selects the new type and saves it with an id made from its display name.
        assertTrue(host.press("New Raid").contains("\"Selected Raid: Custom Raid 2\""));
        assertTrue(raids(host).contains("\"id\":\"custom_raid_2\",\"displayName\":\"Custom Raid 2\""));
        // With two types, Raid > wraps from the last type to the first, and < Raid wraps back.
        assertTrue(host.press("Raid >").contains("\"Selected Raid: Zombie Raid\""));
        assertTrue(host.press("< Raid").contains("\"Selected Raid: Custom Raid 2\""));
        host.press("Raid >");
        host.press("Delete");
        assertFalse(raids(host).contains("zombie_raid"));
        // custom_raid_2 is still taken, so the fresh type gets custom_raid_2_1 while its display
        // name stays Custom Raid 2.
        assertTrue(host.press("New Raid").contains("\"Selected Raid: Custom Raid 2\""));
        assertTrue(raids(host).contains("\"id\":\"custom_raid_2_1\""));
    }

    @Test
    void spawnEntriesCompleteCountAddAndRemove(@TempDir Path gameDir) throws Exception {
        TestHost host = editor(gameDir);
        // Erasing 6 characters of minecraft:zombie leaves "minecraft:", so typing sp gives
        // minecraft:sp, and the suggestion completes it to spider.
        retype(host, "Mob ID", 6, "sp");
        assertEquals("ider", ((EditBox) host.widget("Mob ID")).getSuggestion());
        // Enter (GLFW 257) accepts the suggestion and saves it with the entry's counts of 2 and 4.
        host.client("key 257");
        assertTrue(raids(host).contains("\"entityId\":\"minecraft:spider\",\"minCount\":2,\"maxCount\":4"));
        retype(host, "Mob ID", 16, "itc");
        // After all 16 characters are cleared, itc matches inside a name, so the suggestion shows
        // the full id after an arrow.
        assertEquals(" -> minecraft:witch", ((EditBox) host.widget("Mob ID")).getSuggestion());
        host.press("Apply");
        host.press("Min +");
        host.press("Min +");
        host.press("Min +");
        // Starting from 2-4, three Min + steps push min to 5 and carry max up with it. Max -
        // cannot go below min, so both stay at 5; Max + then gives 6 and Min - gives 4.
        assertTrue(host.press("Max -").contains("\"Mob 1: min 5, max 5\""));
        host.press("Max +");
        host.press("Min -");
        assertTrue(raids(host).contains("\"entityId\":\"minecraft:witch\",\"minCount\":4,\"maxCount\":6"));
        // Add Mob appends a creeper entry with counts of 1 and 2.
        assertTrue(host.press("Add Mob").contains("\"Mob 2: min 1, max 2\""));
        assertTrue(raids(host).contains("\"entityId\":\"minecraft:creeper\",\"minCount\":1,\"maxCount\":2"));
        host.press("Remove");
        // The first Remove drops the witch, and the second leaves the creeper as the only entry.
        host.press("Remove");
        String json = raids(host);
        assertTrue(!json.contains("witch") && json.contains("creeper"), json);
    }

    @Test
    void textFieldsTuningNativeTypeAndScrolling(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "mccustomraids-raids.json", "{\"raidTypes\":[{\"id\":\"zombie_raid\","
                + "\"spawnEntries\":[{\"entityId\":\"minecraft:zombie\",\"minCount\":2,\"maxCount\":4}],"
                + "\"minecoloniesRaidType\":\"barbarian_raid\"}]}");
        TestHost host = TestHost.client(gameDir);
        assertTrue(host.press("Raid Editor").contains("[chat to Dev] Custom raid types reloaded."));
        // Loading this file through the editor saves barbarian_raid back as none.
        assertTrue(raids(host).contains("\"minecoloniesRaidType\":\"none\""));
        host.press("New Raid");
        // 13 erases clear "Custom Raid 2", and the id becomes zombie_raid_1 because zombie_raid
        // already exists.
        retype(host, "Raid Name", 13, "Zombie Raid");
        host.press("Save Text");
        assertTrue(raids(host).contains("\"id\":\"zombie_raid_1\",\"displayName\":\"Zombie Raid\""));
        // Replacing "Raid" gives "Zombie Horde!", and saving renames the id to zombie_horde,
        // dropping the punctuation and replacing zombie_raid_1.
        retype(host, "Raid Name", 4, "Horde!");
        retype(host, "Chat Message", 0, " Run!");
        host.press("Save Text");
        String json = raids(host);
        assertTrue(json.contains("\"id\":\"zombie_horde\",\"displayName\":\"Zombie Horde!\","
                + "\"chatMessage\":\"Raid incoming: {raid}! Run!\"") && !json.contains("zombie_raid_1"), json);
        int y = host.widget("< Raid").getY();
        host.client("scroll -1");
        // One scroll step moves the content up by 24 pixels.
        assertEquals(y - 24, host.widget("< Raid").getY());
        host.client("scroll -1");
        host.client("scroll -1");
        for (String button : new String[] {"Level +", "Level +", "Level -", "Weight -", "Weight +", "Weight +"}) {
            host.press(button);
        }
        // Level and weight each take two steps up and one down, ending one step above where they
        // began, at 80 and 6.
        assertTrue(raids(host).contains("\"minColonyRaidLevel\":80,\"weight\":6"));
    }

    @Test
    void typedTextOutlivesScrollingAndButtonsScrolledOutOfViewTakeNoClicks(@TempDir Path gameDir) throws Exception {
        TestHost host = editor(gameDir);
        // Text that is typed but not saved must survive scrolling.
        retype(host, "Raid Name", 0, " Horde");
        retype(host, "Chat Message", 0, " Run!");
        for (int i = 0; i < 8; i++) {
            host.client("scroll -1");
        }
        host.press("Weight +");
        assertEquals("Zombie Raid Horde", ((EditBox) host.widget("Raid Name")).getValue());
        assertEquals("A {raid} has begun near your colony! Run!", ((EditBox) host.widget("Chat Message")).getValue());
        // After eight scrolls the Status button sits above y 18, out of view, so pressing it
        // changes nothing and the type stays disabled.
        assertTrue(host.widget("Status: Disabled").getY() < 18);
        host.press("Status: Disabled");
        assertTrue(raids(host).contains("\"enabled\":false"));
    }

    @Test
    void narrowSpawnEntryRowsDoNotOverlap(@TempDir Path gameDir) throws Exception {
        TestHost host = TestHost.client(gameDir, 500);
        host.press("Raid Editor");
        host.press("Add Mob");
        AbstractWidget secondRemove = host.launcher.getClient().screen.children().stream()
                .filter(widget -> widget.getMessage().getString().equals("Remove")).skip(1).findFirst().orElseThrow();
        // A click 36,10 into the second Remove must hit that button and not a neighbouring widget,
        // removing the creeper and keeping the 2-4 zombie entry.
        host.client("click " + (secondRemove.getX() + 36) + " " + (secondRemove.getY() + 10));
        String json = raids(host);
        assertTrue(!json.contains("creeper") && json.contains("\"minCount\":2,\"maxCount\":4"), json);
    }
}
