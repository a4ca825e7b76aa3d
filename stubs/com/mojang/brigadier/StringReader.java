// Stand-in for Mojang brigadier's com.mojang.brigadier.StringReader (plain replacement, not the library's code).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    private CommandSyntaxException error(String what, int at) {
        StringReader at0 = new StringReader(this);
        at0.setCursor(at);
        return new SimpleCommandExceptionType(new LiteralMessage(what)).createWithContext(at0);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        try { return Integer.parseInt(n); }
        catch (NumberFormatException e) { cursor = start; throw error(n.isEmpty() ? "Expected integer" : "Invalid integer '" + n + "'", start); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        try { return Double.parseDouble(n); }
        catch (NumberFormatException e) { cursor = start; throw error(n.isEmpty() ? "Expected double" : "Invalid double '" + n + "'", start); }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        try { return Float.parseFloat(n); }
        catch (NumberFormatException e) { cursor = start; throw error(n.isEmpty() ? "Expected float" : "Invalid float '" + n + "'", start); }
    }

    private String readNumber() {
        int start = cursor;
        while (canRead() && ((peek() >= '0' && peek() <= '9') || peek() == '.' || peek() == '-')) skip();
        return string.substring(start, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') throw error("Expected quote to start a string", cursor);
        int start = cursor;
        skip();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            // Any character after a backslash is kept as is; brigadier accepts only the quote or a
            // backslash there and throws an invalid-escape error otherwise.
            if (escaped) { sb.append(c); escaped = false; }
            else if (c == '\\') escaped = true;
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        // The error points at the opening quote; brigadier's points at the end of the input, where
        // reading stopped.
        throw error("Unclosed quoted string", start);
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) return readQuotedString();
        return readUnquotedString();
    }

}
