// Stand-in for the Better Looting mod's com.mohuia.better_looting.client.core.pipeline.VisualItemEntry (plain replacement, not that mod's code).
package com.mohuia.better_looting.client.core.pipeline;

import net.minecraft.world.item.ItemStack;

public class VisualItemEntry {
    private final ItemStack stack;

    public VisualItemEntry(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }
}
