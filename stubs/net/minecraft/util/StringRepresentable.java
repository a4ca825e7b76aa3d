// Stand-in for Minecraft 1.20.1's net.minecraft.util.StringRepresentable (plain replacement, not the game's code).
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
