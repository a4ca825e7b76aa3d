// Stand-in for Mojang brigadier's com.mojang.brigadier.Message (plain replacement, not the library's code).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
