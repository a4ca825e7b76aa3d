// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids (plain replacement, not the game's code).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid(0);
    public static final FlowingFluid f_76193_ = new FlowingFluid(5, () -> Blocks.f_49990_.m_49966_());
}
