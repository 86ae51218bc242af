// Stand-in for Minecraft's client: the open screen (initialised with the window size), the local player, the font
// and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public LocalPlayer player;
    public Screen screen;
    private final int width;
    private final int height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens the screen, initialised with the window size; null closes the open screen. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft, the old screen gets no removed() call.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
