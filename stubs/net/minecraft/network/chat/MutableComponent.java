// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent (plain replacement, not the game's code).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/** A literal text or a translation key with arguments, followed by appended siblings. */
public class MutableComponent implements Component {
    @Nullable private final String literal;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append(Component) / append(String) */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /** getSiblings */
    public List<Component> m_7360_() { return siblings; }

    /** Host helpers (not the game's API): the translation key (null for literal text) and its arguments. */
    @Nullable public String getKey() { return key; }
    public Object[] getArgs() { return args.clone(); }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : Language.format(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(literal, key, args.clone());
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(literal, m.literal) && Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), siblings); }
    @Override public String toString() { return getString(); }
}
