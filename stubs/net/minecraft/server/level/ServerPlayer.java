// Stand-in for Minecraft's ServerPlayer: a named player whose chat is printed.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    private final String name;
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(null, level, 20.0F);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String getScoreboardName() {
        return name;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        // The permission level is the fixed constructor value, whereas Minecraft reads a player's
        // level from the server's operator list.
        return new CommandSourceStack(serverLevel(), this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat to " + name + "] " + message.getString());
    }
}
