// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget (plain replacement, not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int f_93618_;
    protected int f_93619_;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The game also updates the hovered state here before rendering; this stub keeps no hover
        // state.
        if (f_93624_) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + f_93618_ || mouseY >= y + f_93619_) return false;
        // No click sound is played here, unlike the game, which plays the button press sound
        // before calling the click handler.
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public int m_5711_() {
        return f_93618_;
    }

    public int m_93694_() {
        return f_93619_;
    }

    protected void drawLabel(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, text, x, y, color);
    }
}
