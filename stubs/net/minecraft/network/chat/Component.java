// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (plain replacement, not the game's code).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    /** getString: the text with translations resolved through the lang files on the classpath. */
    @Override
    String getString();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() { return FormattedCharSequence.m_13714_(getString(), Style.f_131099_); }

    /** getStyle */
    default Style m_7383_() { return Style.f_131099_; }

    /** copy */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** translatable(key, args...) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }
}
