// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ClipContext (plain replacement, not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
        this.collisionContext = CollisionContext.m_82750_(entity);
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) { return block.shape(state, level, pos, collisionContext); }

    public enum Block {
        COLLIDER, OUTLINE;

        VoxelShape shape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return this == COLLIDER ? s.m_60742_(level, pos, ctx) : s.m_60651_(level, pos, ctx);
        }
    }

    /**
     * Only NONE exists here, so clips never hit fluids. The game also offers SOURCE_ONLY, ANY and
     * WATER.
     */
    public enum Fluid { NONE }
}
