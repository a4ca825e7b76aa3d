// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Checkbox (plain replacement, not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    @Override
    public void m_5691_() {
        selected = !selected;
    }

    public boolean m_93840_() {
        return selected;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        // A flat coloured square replaces the game's textured box and check mark.
        graphics.m_280509_(x, y, x + 20, y + 20, selected ? 0xFF40A040 : 0xFF404040);
        drawLabel(graphics, m_6035_().getString(), x + 24, y + (f_93619_ - 8) / 2, 0xE0E0E0);
    }
}
