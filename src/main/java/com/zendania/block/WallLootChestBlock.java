/*
 * Builds a thin, invisible wall-mounted chest block whose state is held in a
 * WallLootChestBlockEntity at the same position. Most callbacks look that block entity up again at
 * pos and act only when it is present. Server-side right-clicks go one of three ways. Creative
 * players who are sneaking get a LootChestConfigMenu. Other clicks pass first to the nearest
 * entity on the player's view ray, then to the first non-air block behind the chest. Placement,
 * removal, replacement and the ServerLevel callback all work through that same block entity, and
 * breaking is limited to creative players.
 */
package com.zendania.block;

import com.zendania.menu.LootChestConfigMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class WallLootChestBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Holds an integer from 0 to 2, and the last lambda in the constructor returns it for each
     * state, so changing this value alone changes that per-state number.
     */
    public static final IntegerProperty LIGHT_LEVEL = IntegerProperty.m_61631_("light_level", 0, 2);

    public WallLootChestBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60978_(0.5f)
                .m_60955_()
                .m_60924_((s, r, p) -> false)
                .m_60988_()
                .m_60953_((s) -> s.m_61143_(LIGHT_LEVEL)));
        // Gives a value to each property declared in m_7926_, so each of the three must be
        // registered there before it can be set here.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(WATERLOGGED, false)
                .m_61124_(LIGHT_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be listed here, because setting a property that a block's
        // state definition lacks throws at runtime.
        builder.m_61104_(FACING, WATERLOGGED, LIGHT_LEVEL);
    }

    @Override
    @SuppressWarnings("deprecation")
    public FluidState m_5888_(BlockState state) {
        // The water shown in the block follows the WATERLOGGED flag alone: true gives a water
        // fluid state, false the empty fluid.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : Fluids.f_76191_.m_76145_();
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_43719_();
        
        // Can't place on ceiling or floor
        if (facing == Direction.UP || facing == Direction.DOWN) {
            // A null result means no state is produced for this context.
            return null;
        }
        
        // WATERLOGGED is set only when the fluid already at the target position is water; any
        // other fluid gives a dry chest.
        FluidState fluidState = ctx.m_43725_().m_6425_(ctx.m_8083_());
        return this.m_49966_()
                .m_61124_(FACING, facing.m_122424_())
                .m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_);
    }

    @Override
    @SuppressWarnings("deprecation")
    public BlockState m_7417_(BlockState state, Direction direction, 
                              BlockState neighborState, LevelAccessor level, 
                              BlockPos pos, BlockPos neighborPos) {
        // A waterlogged chest schedules a water tick at its own position on every neighbor change,
        // using the delay water reports for this level, so nearby water keeps updating.
        if (state.m_61143_(WATERLOGGED)) {
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        // The returned state comes from the super call; this class never alters state on neighbor
        // changes.
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each facing gives a full 16 by 16 panel one unit deep against one side: NORTH uses z 0
        // to 1, SOUTH z 15 to 16, WEST x 0 to 1 and EAST x 15 to 16. FACING only holds horizontal
        // values, and placement rejects UP and DOWN.
        Direction facing = state.m_61143_(FACING);
        
        // Thin wall-mounted shape
        switch (facing) {
            case NORTH:
                return Block.m_49796_(0, 0, 0, 16, 16, 1);
            case SOUTH:
                return Block.m_49796_(0, 0, 15, 16, 16, 16);
            case WEST:
                return Block.m_49796_(0, 0, 0, 1, 16, 16);
            case EAST:
                return Block.m_49796_(15, 0, 0, 16, 16, 16);
            default:
                return Block.m_49796_(0, 0, 0, 16, 16, 1);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns an empty shape for every state, unlike the per-facing panel from m_5940_.
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // Allow replacing only if it's a reusable chest that's empty
        BlockEntity blockEntity = context.m_43725_().m_7702_(context.m_8083_());
        if (blockEntity instanceof WallLootChestBlockEntity chest) {
            return !chest.isOneTime() && chest.m_7983_();
        }
        // With no WallLootChestBlockEntity at the position, replacement is refused.
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public RenderShape m_7514_(BlockState state) {
        // Returns INVISIBLE for every state, so no model is drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each position gets its own new block entity; other methods look it up at pos each time
        // instead of keeping a reference.
        return new WallLootChestBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The chest is marked player-placed even when the stack carries no tag.
        if (level.m_7702_(pos) instanceof WallLootChestBlockEntity chest) {
            // Mark this chest as player-placed
            chest.setPlacedByPlayer(true);
            
            CompoundTag nbt = stack.m_41737_("BlockEntityTag");
            // Only a BlockEntityTag compound holding a LootTable key is loaded through m_142466_;
            // a tag without that key is ignored whole, so none of its other data is applied.
            if (nbt != null && nbt.m_128441_("LootTable")) {
                chest.m_142466_(nbt);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The body runs only when the new state belongs to a different block. A change that keeps
        // this block, such as a new LIGHT_LEVEL or FACING, skips both the item drop and the super
        // call.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof WallLootChestBlockEntity chest) {
                // Drop any remaining items
                for (int i = 0; i < chest.m_6643_(); i++) {
                    ItemStack stack = chest.m_8020_(i);
                    if (!stack.m_41619_()) {
                        Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
                    }
                }
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, 
                                     InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is true the method returns SUCCESS at once; the ServerPlayer cast below
        // relies on only the other side getting past this check.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof WallLootChestBlockEntity chest) {
            // Shift-right-click in creative = configure
            if (player.m_7500_() && player.m_6047_()) {
                NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        // The menu title is an empty component; LootChestConfigMenu gets only the
                        // container id, inventory and pos.
                        return Component.m_237119_();
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
                        return new LootChestConfigMenu(containerId, inventory, pos);
                    }
                }, pos);
                return InteractionResult.CONSUME;
            }
            
            // Ignore interactions within 2 ticks of the last pickup
            long gameTime = level.m_46467_();
            long lastPickup = chest.getLastPickupTick();
            // A lastPickup of -1 means no pickup is recorded and the guard is skipped. With
            // lastPickup 100, clicks at game time 100 or 101 are consumed and one at 102 goes on.
            if (lastPickup != -1 && gameTime - lastPickup < 2) {
                return InteractionResult.CONSUME;
            }
            
            // Pass the click through to an entity along the player's view ray,
            // searching a slightly widened box around the ray
            Vec3 eyePos = player.m_20299_(1.0F);
            Vec3 lookVec = player.m_20154_();
            // reach is the player's BLOCK_REACH attribute value, so endPos lies reach units from
            // the eye along the look direction.
            double reach = player.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
            Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(reach));
            
            // Limit the search to the hit distance plus reach
            double actualBlockDist = eyePos.m_82554_(hit.m_82450_());
            // With the chest hit 2.0 from the eye and reach 4.5, closestDist starts at 6.5. The
            // ray test against endPos still only finds hits up to 4.5.
            double maxDist = actualBlockDist + reach;
            double closestDist = maxDist;
            Entity closestEntity = null;
            
            AABB searchBox = new AABB(eyePos, endPos).m_82400_(2.0);
            // Only entities passing the m_5833_ and m_6087_ checks are tested, each by clipping
            // its box against the segment from eyePos to endPos.
            for (Entity entity : level.m_6249_(player, searchBox,
                    e -> !e.m_5833_() && e.m_6087_())) {
                AABB entityBox = entity.m_20191_();
                Vec3 entityHit = entityBox.m_82371_(eyePos, endPos).orElse(null);
                if (entityHit != null) {
                    double entityDist = eyePos.m_82554_(entityHit);
                    // The strict comparison keeps the first entity found when two hit at the same
                    // distance.
                    if (entityDist < closestDist) {
                        closestDist = entityDist;
                        closestEntity = entity;
                    }
                }
            }
            
            if (closestEntity != null) {
                // The nearest entity gets the interaction with the same player and hand. The chest
                // returns CONSUME whatever that call returns.
                closestEntity.m_6096_(player, hand);
                return InteractionResult.CONSUME;
            }
            
            // Fallback: check neighboring blocks beyond this chest, but only up to actual block range.
            double step = 0.5;
            // Samples every 0.5 along the look direction, starting past the hit point. A reach of
            // 4.5 gives nine samples (0.5 to 4.5). The loop stops once a sample is farther from
            // the eye than reach.
            for (double d = step; d <= reach; d += step) {
                // Samples start at the hit point on the chest, not at the eye. The eye-distance
                // check can therefore end the loop before d reaches reach.
                Vec3 stepPos = hit.m_82450_().m_82549_(lookVec.m_82490_(d));
                if (eyePos.m_82554_(stepPos) > reach) break;
                BlockPos stepBlockPos = BlockPos.m_274446_(stepPos);
                
                // Samples still inside the chest's own block position are skipped.
                if (stepBlockPos.equals(pos)) continue;
                // If m_46749_ is false for a sampled position, the whole search ends instead of
                // moving to the next sample.
                if (!level.m_46749_(stepBlockPos)) break;
                
                BlockState neighborState = level.m_8055_(stepBlockPos);
                // States for which m_60795_ is true are skipped; the first other block found
                // receives the click.
                if (neighborState.m_60795_()) continue;
                
                // The synthetic hit uses the sampled point, a face derived from the look vector,
                // and the sampled block position. That block's result is returned as this chest's
                // result.
                BlockHitResult pseudoHit = new BlockHitResult(stepPos, 
                        Direction.m_122366_(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_).m_122424_(), stepBlockPos, false);
                return neighborState.m_60664_(level, player, hand, pseudoHit);
            }
        }

        // PASS is returned when no chest block entity is here, or when neither an entity nor a
        // qualifying block was found in range.
        return InteractionResult.PASS;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof WallLootChestBlockEntity chest) {
            // Each call is forwarded to the chest's onRandomTick; positions without the block
            // entity do nothing.
            chest.onRandomTick();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean m_6724_(BlockState state) {
        // Returns true for every state, with no LIGHT_LEVEL or other condition.
        return true;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // In creative mode, allow breaking like normal blocks
        // In survival mode, prevent breaking
        if (player.m_7500_()) {
            // Creative players get the normal value computed by the parent class.
            return super.m_5880_(state, player, level, pos);
        }
        
        return -1.0f;
    }

    @Override
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Only allow harvest in creative mode
        return player.m_7500_();
    }
}
