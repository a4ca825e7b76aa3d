// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab (plain replacement, not the game's code).
package net.minecraft.world.item;

/** Only named through its ResourceKeys in CreativeModeTabs here. */
public class CreativeModeTab {
}
