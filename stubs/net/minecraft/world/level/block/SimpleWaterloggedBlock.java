// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SimpleWaterloggedBlock (plain replacement, not the game's code).
package net.minecraft.world.level.block;

/** Marker for blocks that can hold water in their state. */
public interface SimpleWaterloggedBlock {
}
