// Stand-in for Minecraft's server: its levels (the overworld first), the player list, the commands, and a tick that
// advances every level and posts ServerTickEvent.Post.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public ServerLevel overworld() {
        return overworld;
    }

    public List<ServerLevel> getAllLevels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console: permission level 4, the overworld, no player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld, null, 4);
    }

    public void tick() {
        for (ServerLevel level : levels) {
            level.tick();
        }
        // Only Post is posted; NeoForge also posts ServerTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
