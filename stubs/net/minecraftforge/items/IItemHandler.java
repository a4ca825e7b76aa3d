// Stand-in for Forge 47's net.minecraftforge.items.IItemHandler (plain replacement, not Forge's code).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
