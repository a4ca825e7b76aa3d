// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag (plain replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    /**
     * Each valueOf allocates here; the game's IntTag reuses cached tags for -128 to 1024.
     */
    private IntTag(int data) { this.data = data; }

    /** valueOf */
    public static IntTag m_128679_(int data) { return new IntTag(data); }

    @Override public Number m_8103_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public String toString() { return String.valueOf(data); }
}
