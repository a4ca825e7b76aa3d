// Stand-in for Minecraft 1.20.1's net.minecraft.network.PacketListener (plain replacement, not the game's code).
package net.minecraft.network;

public interface PacketListener {
}
