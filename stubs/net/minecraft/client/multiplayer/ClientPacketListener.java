// Stand-in for Minecraft's client connection: a command sent runs on the integrated server as the player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void sendCommand(String command) {
        // Runs at once in-process, unlike Minecraft, which sends a packet to the server.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
