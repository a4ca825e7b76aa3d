// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (plain replacement, not the game's code).
package net.minecraft.core;

/** Only a type marker here; registries are held by Forge's ForgeRegistries stand-in. */
public interface Registry<T> {
}
