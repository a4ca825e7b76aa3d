// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox (plain replacement, not the game's code).
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94144_(String text) {
        // Unlike the game, no change listener is called and there is no cursor to move to the end.
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Host: type text at the end, as far as the max length allows; rejected when the filter refuses the result. */
    public void typeText(String text) {
        String next = value + text;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (filter.test(next)) value = next;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, 0xFFA0A0A0);
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        // Always shows the start of the value that fits in the width minus 8, with no cursor,
        // selection or scrolling as in the game.
        graphics.m_280488_(font, font.m_92834_(value, f_93618_ - 8), x + 4, y + (f_93619_ - 8) / 2, 0xE0E0E0);
    }
}
