// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style (plain replacement, not the game's code).
package net.minecraft.network.chat;

/** No formatting is modelled; the EMPTY style is the only one. */
public final class Style {
    public static final Style f_131099_ = new Style();

    private Style() {}
}
