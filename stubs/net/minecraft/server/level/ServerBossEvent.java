// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to the players added while it is visible; what each
// player is shown (the bar, its progress as it changes, its closing) is printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    /**
     * Colour and overlay are ignored here, unlike Minecraft's ServerBossEvent, which keeps both on
     * the bar.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name);
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) {
            show(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) {
            hide(player);
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : getPlayers()) {
            removePlayer(player);
        }
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            for (ServerPlayer player : players) {
                if (visible) {
                    show(player);
                } else {
                    hide(player);
                }
            }
        }
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            if (visible) {
                players.forEach(this::show);
            }
        }
    }

    private void show(ServerPlayer player) {
        System.out.println("[bossbar to " + player.getScoreboardName() + "] " + name.getString() + " "
                + Math.round(progress * 100) + "%");
    }

    private void hide(ServerPlayer player) {
        System.out.println("[bossbar to " + player.getScoreboardName() + "] closed: " + name.getString());
    }
}
