// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader (plain replacement, not the game's code).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
