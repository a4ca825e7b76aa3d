// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (plain replacement, not the game's code).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** AIR: the item of an empty stack. */
    public static final Item f_41852_ = register("air");

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
