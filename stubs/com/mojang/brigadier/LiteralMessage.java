// Stand-in for Mojang brigadier's com.mojang.brigadier.LiteralMessage (plain replacement, not the library's code).
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) { this.text = text; }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
