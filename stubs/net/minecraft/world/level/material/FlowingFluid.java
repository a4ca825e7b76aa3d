// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FlowingFluid (plain replacement, not the game's code).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with source states (amount 8, falling or not) that turn back into a block. */
public class FlowingFluid extends Fluid {
    private final FluidState source, fallingSource;
    private final Supplier<BlockState> block;

    protected FlowingFluid(int tickDelay, Supplier<BlockState> block) {
        super(tickDelay);
        this.block = block;
        this.source = new FluidState(this, 8, false);
        this.fallingSource = new FluidState(this, 8, true);
    }

    public FluidState m_76068_(boolean falling) { return falling ? fallingSource : source; }
    BlockState block() { return block.get(); }
}
