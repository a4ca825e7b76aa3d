// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window (plain replacement, not the game's code; no real window).
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }

    /** Host: resize the (GUI-scaled) window. */
    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }
}
