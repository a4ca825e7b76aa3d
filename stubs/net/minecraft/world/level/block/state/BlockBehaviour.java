// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (plain replacement, not the game's code).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Default block behaviour, driven by the block's Properties. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;

    protected BlockBehaviour(Properties properties) {
        f_60439_ = properties;
        f_60443_ = properties.hasCollision;
    }

    int lightEmission(BlockState state) { return f_60439_.lightEmission.applyAsInt(state); }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public boolean m_6724_(BlockState state) { return f_60439_.randomTicks; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60443_ ? state.m_60651_(level, pos, ctx) : Shapes.m_83040_();
    }
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return state;
    }
    /**
     * Only the replaceable flag counts here; the game also refuses the replacement while the held
     * item is this block's own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext ctx) { return f_60439_.replaceable; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /** Removes the block entity when the block itself changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    /** Share of the block broken per tick with a bare hand (dig speed 1): 1 / destroyTime / 30; 0 for unbreakable. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float t = f_60439_.destroyTime;
        // The player's tool and harvest check are ignored here; the game multiplies by the
        // player's dig speed and divides by 100 instead of 30 when the block can't be harvested.
        return t == -1.0F ? 0.0F : 1.0F / t / 30.0F;
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        MapColor mapColor = MapColor.f_283947_;
        float destroyTime, explosionResistance;
        boolean hasCollision = true, canOcclude = true, randomTicks, replaceable;
        /**
         * Every block conducts redstone by default in this stub; the game's default asks whether
         * the collision shape is a full block.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> true;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor c) { mapColor = c; return this; }
        public Properties m_60978_(float strength) { destroyTime = strength; explosionResistance = strength; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60924_(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties m_60988_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        /** Plain host helper (used by Blocks for air and water): the block can be replaced by placing another. */
        public Properties replaceable() { replaceable = true; return this; }
    }
}
