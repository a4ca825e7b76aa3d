// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (plain replacement, not the game's code).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack. Ticking counts the pickup delay down and discards it after 6000 ticks (no physics). */
public class ItemEntity extends Entity {
    private ItemStack stack;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    /** getItem / setItem */
    public ItemStack m_32055_() { return stack; }
    public void m_32045_(ItemStack stack) { this.stack = stack; }
    /** setPickUpDelay / hasPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public boolean m_32063_() { return pickupDelay > 0; }
    /** Host getter: ticks left before the stack can be picked up. */
    public int getPickUpDelay() { return pickupDelay; }

    @Override public void m_8119_() {
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (++age >= 6000 || stack.m_41619_()) m_146870_();
    }

    @Override public String toString() { return "ItemEntity[" + stack + " at " + m_20185_() + ", " + m_20186_() + ", " + m_20189_() + "]"; }
}
