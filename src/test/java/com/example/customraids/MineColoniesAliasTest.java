/*
 * Checks the link into MineColonies. Each configured raid type and the fixed custom_raid id are
 * registered as colony event types in the minecolonies namespace. triggerNativeRaid falls back to
 * the barbarian raid for custom_raid but starts nothing for an unknown type.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.example.customraids.integration.MinecoloniesIntegration;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.MinecoloniesAPIImpl;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MineColoniesAliasTest {

    @Test
    void raidTypesAreRegisteredAsColonyEventTypes(@TempDir Path gameDir) throws Exception {
        TestHost.writeConfig(gameDir, "mccustomraids-raids.json",
                "{\"raidTypes\":[{\"id\":\"alpha_raid\"},{\"id\":\"Beta Raid\"}]}");
        TestHost.server(gameDir);
        // Registering raid types must not add entity types outside the minecraft namespace.
        assertTrue(BuiltInRegistries.ENTITY_TYPE.keySet().stream().allMatch(k -> k.getNamespace().equals("minecraft")));
        MinecoloniesAPIImpl api = MinecoloniesAPIImpl.getInstance();
        IColony colony = api.getColonyManager().getAllColonies().get(0);
        // The type "Beta Raid" is expected under the registered id beta_raid.
        for (String id : new String[] {"custom_raid", "alpha_raid", "beta_raid"}) {
            var entry = api.getColonyEventRegistry().get(ResourceLocation.fromNamespaceAndPath("minecolonies", id));
            assertNotNull(entry, id);
            // Each alias builds a NorsemenRaidEvent when its creator runs.
            assertInstanceOf(NorsemenRaidEvent.class, entry.getEventCreator().apply(colony, new CompoundTag()), id);
        }
    }

    @Test
    void customRaidFallsBackToBarbarianRaidOnce() {
        ServerLevel level = new MinecraftServer().overworld();
        BlockPos centre = new BlockPos(0, 64, 0);
        new MinecoloniesAPIImpl().getColonyManager().createColony(level, centre, 64, 50);
        BlockPos anchor = new BlockPos(80, 64, 0);
        // custom_raid is not itself a native raid, so the call succeeds by starting a barbarian
        // raid at the anchor with the given 3.
        String out = TestHost.capture(() -> assertTrue(
                MinecoloniesIntegration.triggerNativeRaid(level, centre, anchor, "custom_raid", 3)));
        assertTrue(out.contains("[MineColonies] minecolonies:barbarian_raid in colony 1 started at 80,64,0 with 3"), out);
        // An unknown type returns false and logs no MineColonies event.
        out = TestHost.capture(() -> assertFalse(
                MinecoloniesIntegration.triggerNativeRaid(level, centre, anchor, "klingon_raid", 3)));
        assertFalse(out.contains("[MineColonies]"), out);
    }
}
