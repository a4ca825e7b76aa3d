// Stand-in for Minecraft 1.20.1's net.minecraft.world.ContainerHelper (plain replacement, not the game's code).
package net.minecraft.world;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    /** saveAllItems: non-empty stacks as "Items" entries with a "Slot" byte; the list is always written. */
    public static CompoundTag m_18973_(CompoundTag tag, List<ItemStack> items) {
        return m_18976_(tag, items, true);
    }

    /** saveAllItems(tag, items, alwaysPutTag) */
    public static CompoundTag m_18976_(CompoundTag tag, List<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) i);
                stack.m_41739_(entry);
                list.add(entry);
            }
        }
        if (!list.isEmpty() || alwaysPutTag) tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems: fills the listed slots; slots not in the tag keep what they hold. */
    public static void m_18980_(CompoundTag tag, List<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }
}
