// Stand-in for Minecraft's chat Component: a literal text.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /** The text as a player reads it, without formatting codes. */
    public String getString() {
        return text.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return getString();
    }
}
