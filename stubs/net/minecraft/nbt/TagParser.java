// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser (plain replacement, not the game's code).
package net.minecraft.nbt;

import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Reads the SNBT text that Tag.toString() writes. */
public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** parseTag: one compound, nothing but whitespace after it. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.ws();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) {
        StringReader r = new StringReader(s);
        r.setCursor(Math.min(pos, s.length()));
        return new SimpleCommandExceptionType(new LiteralMessage(msg)).createWithContext(r);
    }

    private void ws() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean peek(char c) { ws(); return pos < s.length() && s.charAt(pos) == c; }
    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String string() throws CommandSyntaxException {
        ws();
        if (pos >= s.length()) throw error("Expected value");
        char q = s.charAt(pos);
        if (q == '"' || q == '\'') {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '\\') {
                    if (pos >= s.length()) break;
                    char e = s.charAt(pos++);
                    if (e != '\\' && e != q) { pos--; throw error("Invalid escape sequence '\\" + e + "' in quoted string"); }
                    sb.append(e);
                } else if (c == q) {
                    return sb.toString();
                } else {
                    sb.append(c);
                }
            }
            throw error("Unclosed quoted string");
        }
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!peek('}')) {
            do {
                int at = pos;
                String key = string();
                // A comma must be followed by a key here, so {a:1,} fails with Expected key; the
                // game accepts the trailing comma.
                if (key.isEmpty()) { pos = at; throw error("Expected key"); }
                expect(':');
                tag.m_128365_(key, value());
            } while (comma());
        }
        expect('}');
        return tag;
    }

    private boolean comma() { if (peek(',')) { pos++; return true; } return false; }

    private Tag value() throws CommandSyntaxException {
        ws();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        boolean quoted = pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'');
        int at = pos;
        String text = string();
        if (quoted) return StringTag.m_129297_(text);
        if (text.isEmpty()) { pos = at; throw error("Expected value"); }
        return typed(text);
    }

    private static Tag typed(String t) {
        try {
            // No short suffix is matched, so 3s becomes a StringTag here, where the game parses a
            // ShortTag.
            if (FLOAT.matcher(t).matches()) return FloatTag.m_128566_(Float.parseFloat(t.substring(0, t.length() - 1)));
            if (BYTE.matcher(t).matches()) return ByteTag.m_128266_(Byte.parseByte(t.substring(0, t.length() - 1)));
            if (LONG.matcher(t).matches()) return LongTag.m_128882_(Long.parseLong(t.substring(0, t.length() - 1)));
            if (INT.matcher(t).matches()) return IntTag.m_128679_(Integer.parseInt(t));
            if (DOUBLE.matcher(t).matches()) return DoubleTag.m_128500_(Double.parseDouble(t.substring(0, t.length() - 1)));
            if (DOUBLE_NS.matcher(t).matches()) return DoubleTag.m_128500_(Double.parseDouble(t));
            if (t.equalsIgnoreCase("true")) return ByteTag.m_128273_(true);
            if (t.equalsIgnoreCase("false")) return ByteTag.m_128273_(false);
        } catch (NumberFormatException ignored) {
        }
        return StringTag.m_129297_(t);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        // Only I; arrays are read here, so [B;1b] or [L;1L] fails with Expected ']', while the
        // game builds byte and long arrays.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            java.util.List<Integer> vals = new java.util.ArrayList<>();
            if (!peek(']')) {
                do {
                    int at = pos;
                    if (!(value() instanceof IntTag t)) { pos = at; throw error("Can't insert non-int into int array"); }
                    vals.add(t.m_7047_());
                } while (comma());
            }
            expect(']');
            return new IntArrayTag(vals.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag l = new ListTag();
        if (!peek(']')) {
            do {
                int at = pos;
                // After a comma a value must follow, so [1,] fails with Expected value; the game's
                // list reader accepts it.
                Tag v = value();
                if (!l.isEmpty() && v.m_7060_() != l.m_7264_()) { pos = at; throw error("Can't insert mixed types into list"); }
                l.add(v);
            } while (comma());
        }
        expect(']');
        return l;
    }
}
