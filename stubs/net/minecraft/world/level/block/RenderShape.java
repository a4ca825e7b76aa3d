// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.RenderShape (plain replacement, not the game's code).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
