// Stand-in for Minecraft's EditBox: a text field with a max length, a responder told of each change, a grey
// suggestion, typing at the end and backspace while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return suggestion;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused() || value.length() >= maxLength) {
            return false;
        }
        // Any character is appended at the end, whereas Minecraft rejects disallowed characters
        // and inserts at the cursor, replacing a selection.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isFocused() && keyCode == KEY_BACKSPACE && !value.isEmpty()) {
            // Removes the last character only, whereas Minecraft deletes before the cursor.
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected String describe() {
        String hint = suggestion == null || suggestion.isEmpty() ? "" : " suggestion \"" + suggestion + "\"";
        return "<" + getMessage().getString() + ": \"" + value + "\"" + hint + (isFocused() ? " focused" : "") + ">";
    }
}
