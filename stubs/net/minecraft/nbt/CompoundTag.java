// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (plain replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/** Named tags. Typed getters give 0 / "" / an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    // --- put ---
    @Nullable public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.m_128266_(v)); }
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.m_128500_(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    /** putUUID: four ints. */
    public void m_128362_(String key, UUID v) { tags.put(key, NbtUtils.m_129226_(v)); }

    // --- query ---
    @Nullable public Tag m_128423_(String key) { return tags.get(key); }
    /** getTagType: 0 when missing. */
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type); type 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }
    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t instanceof IntArrayTag a && a.m_128648_().length == 4;
    }
    public Set<String> m_128431_() { return tags.keySet(); }
    public int m_128440_() { return tags.size(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }

    // --- typed get ---
    private NumericTag num(String key) { return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : IntTag.m_128679_(0); }
    public byte m_128445_(String key) { return num(key).m_7063_(); }
    public int m_128451_(String key) { return num(key).m_7047_(); }
    public long m_128454_(String key) { return num(key).m_7046_(); }
    public float m_128457_(String key) { return num(key).m_7057_(); }
    public double m_128459_(String key) { return num(key).m_7061_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : ""; }
    public int[] m_128465_(String key) { return m_128425_(key, TAG_INT_ARRAY) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0]; }
    public CompoundTag m_128469_(String key) { return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag(); }
    /** getList(key, elementType): an empty list when missing or holding another element type. */
    public ListTag m_128437_(String key, int type) {
        if (!m_128425_(key, TAG_LIST)) return new ListTag();
        ListTag l = (ListTag) tags.get(key);
        return !l.isEmpty() && l.m_7264_() != type ? new ListTag() : l;
    }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    /** merge: copies the other's entries in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(oc);
            else tags.put(e.getKey(), v.m_6426_());
        }
        return this;
    }

    @Override public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(TAG_END);
    }
    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }
    /**
     * Relies on each element tag's equals, so with ByteTag lacking one, compounds holding equal
     * bytes or booleans compare unequal here, unlike the game.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    /** SNBT with sorted keys, e.g. {a:1,b:"x",c:[I;1,2,3,4]}. */
    @Override public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.m_129303_(k)).append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }
}
