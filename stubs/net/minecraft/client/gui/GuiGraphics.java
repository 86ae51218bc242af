// Stand-in for Minecraft's GuiGraphics: records the text and widgets drawn inside the scissor, so the launcher can
// print the screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private int[] scissor;

    public List<String> getDrawn() {
        return drawn;
    }

    /**
     * Draws nothing here, whereas Minecraft fills the rectangle with the colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record(x, y, "\"" + text + "\" at " + x + "," + y);
    }

    public void drawWidget(String description, int x, int y, int width, int height) {
        record(x, y, description + " at " + x + "," + y + " size " + width + "x" + height);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawn.add("tooltip \"" + text.getString() + "\"");
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Only one rectangle is kept and replaced, whereas Minecraft pushes onto a scissor stack
        // and intersects it with the previous one.
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    private void record(int x, int y, String line) {
        if (scissor == null || (x >= scissor[0] && x < scissor[2] && y >= scissor[1] && y < scissor[3])) {
            drawn.add(line);
        }
    }
}
