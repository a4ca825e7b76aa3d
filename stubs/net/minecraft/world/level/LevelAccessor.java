// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (plain replacement, not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader {
    /** Schedules a fluid tick at pos after delay ticks. */
    void m_186469_(BlockPos pos, Fluid fluid, int delay);
}
