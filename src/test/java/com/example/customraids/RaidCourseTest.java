/*
 * Follows a raid after it starts: the boss bar's progress as raiders die, victory, a breach at the
 * town hall, the timeout, target choice, raiders left far from players, raids in a second level
 * and players who leave. The forced helper boots a server with automatic raids off and a single
 * type of two zombies and two skeletons, forces that type and checks that the bar appeared, so
 * each test that uses it starts with four raiders. Time advances through launcher.tick, where 20
 * ticks make one second.
 */
package com.example.customraids;

import static com.example.customraids.ForcedRaidTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidCourseTest {
    static TestHost forced(Path dir, String common) throws Exception {
        TestHost host = start(dir, OFF + common, raid("'id':'v'", "zombie 2 2,skeleton 2 2"));
        has(host.console("customraids force v"), "[bossbar to Dev] V - ");
        return host;
    }

    @Test
    void barFollowsTheRaidersUntilVictory(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'v'", "zombie 2 2,skeleton 2 2"));
        // Captures the bar title with its side word so that later lines can match it exactly.
        String title = host.console("customraids force v").replaceAll("(?s).*\\[bossbar to Dev] (V - [A-Za-z ]+) 100%.*", "$1");
        // Two of the four raiders remain, so the bar drops to 50%.
        has(host.console("kill zombie"), "[bossbar to Dev] " + title + " 50%");
        // The last kill ends the raid in victory, with the chat line, the challenge sound and the
        // bar closing.
        has(host.console("kill skeleton"), "[chat to Dev] " + title + " has been defeated!",
                "[sound] minecraft:ui.toast.challenge_complete at ", "[bossbar to Dev] closed: " + title);
    }

    @Test
    void raidersReachingTheTownHallBreachTheColony(@TempDir Path dir) throws Exception {
        TestHost host = forced(dir, "");
        // With the citizens dead, the raiders have nothing to attack and head for the town hall.
        host.console("kill minecolonies:citizen");
        // 1200 ticks is one minute; the wither sound plays at the town hall at 0,64,0, and the
        // raiders are then removed.
        has(TestHost.capture(() -> host.launcher.tick(1200)), " has breached your colony!",
                "[sound] minecraft:entity.wither.death at 0,64,0", "[bossbar to Dev] closed: V - ");
        assertTrue(host.raiders().isEmpty());
    }

    @Test
    void raidEndsAfterItsMaximumDuration(@TempDir Path dir) throws Exception {
        TestHost host = forced(dir, "raidBossBarMaxDurationSeconds = 60\n");
        // 1180 ticks is just under the 60 second limit, so all four raiders remain.
        host.launcher.tick(1180);
        assertEquals(4, host.raiders().size());
        String out = TestHost.capture(() -> host.launcher.tick(20));
        has(out, "[bossbar to Dev] closed: V - ");
        // A timeout closes the bar without a victory message and removes the raiders.
        assertFalse(out.contains("defeated"), out);
        assertTrue(host.raiders().isEmpty());
    }

    @Test
    void raidersAreGuidedToGuardThenCitizenThenTownHall(@TempDir Path dir) throws Exception {
        TestHost host = forced(dir, "");
        // An empty command lets the server run so the raiders pick targets.
        host.console("");
        EntityCitizen guard = null;
        EntityCitizen farmer = null;
        for (EntityCitizen c : host.level().getEntitiesOfClass(EntityCitizen.class, new AABB(-99, 0, -99, 99, 99, 99), e -> true)) {
            // The citizen with the knight job is taken as the guard, and any other citizen as the
            // farmer.
            if (c.getCitizenData().getJob().equals("knight")) guard = c; else farmer = c;
        }
        // Raiders attack the guard first, then turn to another citizen once the guard is gone.
        for (Mob mob : host.raiders()) assertEquals(guard, mob.getTarget());
        guard.discard();
        host.launcher.tick(40);
        for (Mob mob : host.raiders()) assertEquals(farmer, mob.getTarget());
        farmer.discard();
        host.launcher.tick(40);
        for (Mob mob : host.raiders()) {
            assertNull(mob.getTarget());
            // With no citizens left, the raiders walk to the middle of the town hall block at 0,0,
            // hence 0.5.
            assertEquals(0.5, mob.getNavigation().getDestination()[0]);
            assertEquals(0.5, mob.getNavigation().getDestination()[2]);
        }
    }

    @Test
    void raidersInUnloadedChunksStayInTheRaid(@TempDir Path dir) throws Exception {
        TestHost host = forced(dir, "");
        // The player moves 5000 blocks away, and the raiders left behind must not count as dead,
        // so no victory sound plays.
        host.launcher.getPlayer().setPos(5000, 64, 5000);
        String away = host.console("");
        assertFalse(away.contains("challenge_complete"), away);
        host.launcher.getPlayer().setPos(8, 64, 8);
        // Back in range, the kills still count toward the same raid.
        has(host.console("kill zombie"), "Killed 2 zombie", "[bossbar to Dev] V - ", " 50%");
    }

    @Test
    void raidForcedInAnotherLevelRunsItsCourseThere(@TempDir Path dir) throws Exception {
        TestHost host = start(dir, OFF, raid("'id':'v'", "zombie 2 2"));
        // A second level gets its own colony and player, and the raid is forced through the
        // visitor's own command source.
        ServerLevel nether = new ServerLevel(host.launcher.getServer());
        IMinecoloniesAPI.getInstance().getColonyManager().createColony(nether, new BlockPos(0, 64, 0), 64, 100);
        ServerPlayer visitor = new ServerPlayer(nether, "Visitor", 2);
        visitor.setPos(8, 64, 8);
        host.launcher.getServer().getPlayerList().placeNewPlayer(visitor);
        has(TestHost.capture(() -> host.launcher.getServer().getCommands()
                .performPrefixedCommand(visitor.createCommandSourceStack(), "customraids force v")), "[bossbar to Visitor] V - ");
        // Killing every mob in that level must end the raid there within 20 ticks and close the
        // visitor's bar.
        nether.getEntitiesOfClass(Mob.class, new AABB(-999, -64, -999, 999, 320, 999), mob -> true).forEach(Mob::kill);
        has(TestHost.capture(() -> host.launcher.tick(20)), " has been defeated!", "[bossbar to Visitor] closed: V - ");
    }

    @Test
    void barIsTakenFromAPlayerWhoLeavesTheLevel(@TempDir Path dir) throws Exception {
        TestHost host = forced(dir, "");
        // A player no longer in the level loses the bar on the next update.
        host.level().players().clear();
        has(host.console(""), "[bossbar to Dev] closed: V - ");
    }
}
