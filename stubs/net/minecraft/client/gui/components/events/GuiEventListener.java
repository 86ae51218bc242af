// Stand-in for Minecraft's GuiEventListener: something on a screen that takes keys, typed characters and focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char character, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
