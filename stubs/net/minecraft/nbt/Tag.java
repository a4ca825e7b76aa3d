// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (plain replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** toString() of every tag is its SNBT text, which TagParser reads back. */
public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11,
            TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;

    /** write: the binary payload (no id, no name). */
    void m_6434_(DataOutput out) throws IOException;

    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString: the SNBT text (a StringTag gives its plain value). */
    default String m_7916_() { return toString(); }
}
