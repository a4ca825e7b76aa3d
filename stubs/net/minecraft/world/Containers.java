// Stand-in for Minecraft 1.20.1's net.minecraft.world.Containers (plain replacement, not the game's code).
package net.minecraft.world;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** dropItemStack: the stack (which ends empty) becomes item entities of 10..30 items at (x, y, z), added to the level. */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource r = level.f_46441_;
        while (!stack.m_41619_()) {
            ItemEntity e = new ItemEntity(level, x, y, z, stack.m_41620_(r.m_188503_(21) + 10));
            e.m_20334_((r.m_188500_() - 0.5) * 0.1, 0.2, (r.m_188500_() - 0.5) * 0.1);
            level.m_7967_(e);
        }
    }
}
