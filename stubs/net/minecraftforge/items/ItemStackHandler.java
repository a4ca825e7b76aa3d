// Stand-in for Forge 47's net.minecraftforge.items.ItemStackHandler (plain replacement, not Forge's code).
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots; every setStackInSlot calls onContentsChanged. */
public class ItemStackHandler implements IItemHandler {
    protected NonNullList<ItemStack> stacks;

    /**
     * Only get and set are imitated; Forge's handler also inserts, extracts, limits slot sizes and
     * saves to NBT.
     */
    public ItemStackHandler(int size) {
        stacks = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() { return stacks.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) {
        validateSlotIndex(slot);
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        validateSlotIndex(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    protected void validateSlotIndex(int slot) {
        if (slot < 0 || slot >= stacks.size())
            throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    protected void onContentsChanged(int slot) {
    }
}
