// Stand-in for Minecraft's BossEvent: a boss bar's title, progress and visibility.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected final Component name;
    protected float progress = 1.0F;
    protected boolean visible = true;

    protected BossEvent(Component name) {
        this.name = name;
    }

    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        NOTCHED_10
    }
}
