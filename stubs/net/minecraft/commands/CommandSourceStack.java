// Stand-in for Minecraft's CommandSourceStack: who runs a command (a permission level, a level, an optional
// player); feedback goes to the console, or to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored, whereas Minecraft also relays the message to operators
        // when it is true.
        deliver(message.get().getString());
    }

    public void sendFailure(Component message) {
        // Prefixes "Error: " as text, whereas Minecraft styles the failure red instead.
        deliver("Error: " + message.getString());
    }

    private void deliver(String text) {
        if (player != null) {
            player.sendSystemMessage(Component.literal(text));
        } else {
            System.out.println(text);
        }
    }
}
