// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.MapColor (plain replacement, not the game's code).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283947_ = new MapColor();

    private MapColor() {}
}
