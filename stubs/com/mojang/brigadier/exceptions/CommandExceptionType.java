// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (plain replacement, not the library's code).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
