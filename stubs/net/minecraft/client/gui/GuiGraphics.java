// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (plain replacement, not the game's code).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; records text, fills, items and tooltips (with positions and colours) in public lists. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    /**
     * Records the tooltip at the given point, whereas the game draws it offset from the cursor and
     * moved to stay on the screen.
     */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Item(ItemStack stack, int x, int y) {}
    public record Tooltip(List<String> lines, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Tooltip> tooltips = new ArrayList<>();

    public int m_280488_(Font font, String text, int x, int y, int color) {
        if (text == null) return 0;
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) items.add(new Item(stack.m_41777_(), x, y));
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        List<String> text = new ArrayList<>();
        for (FormattedCharSequence line : lines) text.add(FormattedCharSequence.plainText(line));
        tooltips.add(new Tooltip(text, x, y));
    }

    /** Host: every recorded string (texts then tooltip lines), in drawing order. */
    public List<String> allText() {
        List<String> out = new ArrayList<>();
        texts.forEach(t -> out.add(t.text()));
        tooltips.forEach(t -> out.addAll(t.lines()));
        return out;
    }
}
