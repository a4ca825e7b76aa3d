// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState (plain replacement, not the game's code).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) { this.type = type; this.amount = amount; this.falling = falling; }

    public Fluid m_76152_() { return type; }
    /** The block this fluid stands for: the fluid's block for a source, air for no fluid. */
    public BlockState m_76188_() {
        return type instanceof FlowingFluid f && amount > 0 ? f.block() : Blocks.f_50016_.m_49966_();
    }

    @Override public String toString() { return "FluidState{" + (type == Fluids.f_76191_ ? "empty" : "water") + ", amount=" + amount + (falling ? ", falling" : "") + "}"; }
}
