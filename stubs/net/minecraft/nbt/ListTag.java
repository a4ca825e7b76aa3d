// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (plain replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one type (set by the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    /** getElementType */
    public int m_7264_() { return type; }

    /** getCompound(i): an empty compound when out of range or not a compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    /** getString(i) / getInt(i) */
    public String m_128778_(int i) {
        // A non-string element gives "" here; the game's ListTag returns its SNBT text instead.
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }
    public int m_128775_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.m_7047_() : 0;
    }

    private void check(Tag t) {
        if (t.m_7060_() == TAG_END) throw new UnsupportedOperationException("Trying to add tag of type 0 to list");
        if (type == TAG_END) type = t.m_7060_();
        else if (type != t.m_7060_())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        // A lone element may be replaced by a tag of any type here; the game's set throws unless
        // the types match.
        if (list.size() > 1 && t.m_7060_() != type) throw new UnsupportedOperationException("Mixed list types");
        if (list.size() <= 1) type = t.m_7060_();
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }
    @Override public void clear() { list.clear(); type = TAG_END; }

    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }
    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
