/*
 * A thin, invisible block that can hold water and owns a LootChestBlockEntity, passing most of its
 * work to it. On the server, clicks take one of three paths. Creative players who sneak get a
 * LootChestConfigMenu for this position. Otherwise a look ray picks the nearest entity within
 * reach and interacts with it, and failing that the ray steps past this block and gives the click
 * to the first non-air block behind it. Random ticks go to the entity, and slots are dropped only
 * when a different block replaces this one.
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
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

public class LootChestBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    /**
     * Spans the full 16 by 16 footprint but only one unit high; m_5940_ returns it for every
     * state.
     */
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Accepts 0 to 2 inclusive; the constructor's m_60953_ lambda reads it back per state.
     */
    public static final IntegerProperty LIGHT_LEVEL = IntegerProperty.m_61631_("light_level", 0, 2);

    public LootChestBlock() {
        super(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283947_)
            .m_60978_(0.5f)
            .m_60955_()
            .m_60924_((state, world, pos) -> false)
            .m_60988_()
            .m_60953_(state -> state.m_61143_(LIGHT_LEVEL)));

        // Both properties must be registered in m_7926_ first, or setting them here throws.
        m_49959_(f_49792_.m_61090_()
            .m_61124_(WATERLOGGED, false)
            .m_61124_(LIGHT_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WATERLOGGED, LIGHT_LEVEL);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // Waterlogged states report the same fluid type that m_5573_ compares against; all others
        // report the second one.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : Fluids.f_76191_.m_76145_();
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext ctx) {
        FluidState fluidState = ctx.m_43725_().m_6425_(ctx.m_8083_());
        // Starts waterlogged only when the target position holds exactly that fluid type; any
        // other fluid leaves it false.
        return m_49966_().m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // While waterlogged, every neighbour update schedules a fluid tick here, delayed by
            // m_6718_, so the water keeps updating.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, facing, neighborState, level, pos, neighborPos);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        BlockEntity be = context.m_43725_().m_7702_(context.m_8083_());
        if (be instanceof LootChestBlockEntity chest) {
            // Only a chest entity that is not one-time and for which m_7983_ is true allows
            // placement into this space; no entity, or another type, gives false.
            return !chest.isOneTime() && chest.m_7983_();
        }
        return false;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LootChestBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.m_7702_(pos) instanceof LootChestBlockEntity chest) {
            // Marked even when placer is null, as for every placement through this method.
            chest.setPlacedByPlayer(true);
            CompoundTag tag = stack.m_41737_("BlockEntityTag");
            // The stack's tag is loaded into the chest only if it has a "LootTable" key; otherwise
            // the fresh entity is kept.
            if (tag != null && tag.m_128441_("LootTable")) {
                chest.m_142466_(tag);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change between states of this same block (water or light level) skips both the drops
        // and super, so the entity and its contents stay.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof LootChestBlockEntity chest) {
                for (int i = 0; i < chest.m_6643_(); i++) {
                    ItemStack stack = chest.m_8020_(i);
                    if (!stack.m_41619_()) {
                        // Each non-empty slot is dropped at the block's corner coordinates; empty
                        // slots are skipped.
                        Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
                    }
                }
            }
            // Called after the loop, so the entity is still there while its slots are read.
            super.m_6810_(state, level, pos, newState, moved);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns at once with no changes; all real handling happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof LootChestBlockEntity chest)) return InteractionResult.CONSUME;

        // Creative sneak-click → open config GUI
        if (player.m_7500_() && player.m_6047_()) {
            // The screen gets an empty title, and pos is passed both to the menu and as extra data
            // written for the client.
            NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
                @Override
                public Component m_5446_() { return Component.m_237119_(); }
                @Override
                public AbstractContainerMenu m_7208_(int windowId, Inventory playerInv, Player p) {
                    return new LootChestConfigMenu(windowId, playerInv, pos);
                }
            }, pos);
            return InteractionResult.CONSUME;
        }

        // Ignore interactions shortly after the last pickup
        long gameTime = level.m_46467_();
        long lastPickupTick = chest.getLastPickupTick();
        // -1 means no pickup has been recorded; otherwise clicks in the same or the next tick are
        // swallowed, e.g. pickup at 100: click at 101 gives 1 < 2, consumed; at 102 it goes on.
        if (lastPickupTick != -1 && gameTime - lastPickupTick < 2) {
            return InteractionResult.CONSUME;
        }

        // Find the nearest entity along the look ray
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_();
        double reach = player.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        // endPos is the eye moved reach blocks along the look vector, so the ray is exactly reach
        // long.
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(reach));
        double blockHitDist = eyePos.m_82554_(hit.m_82450_());

        // Check for an entity first
        var searchBox = new AABB(eyePos, endPos).m_82400_(2.0);
        var loots = level.m_6249_(player, searchBox, e -> !e.m_5833_() && e.m_6087_());
        // Starts above the ray length, so any entity the segment crosses wins, even behind the
        // block hit: reach 4.5 and hit at 3 give 7.5, and an entity at 4 still counts.
        double closestEntityDist = blockHitDist + reach;
        Entity closestEntity = null;
        for (var e : loots) {
            // Empty when the segment misses the box; otherwise the crossing point nearest the eye
            // is compared.
            var intercept = e.m_20191_().m_82371_(eyePos, endPos);
            if (intercept.isPresent()) {
                double dist = eyePos.m_82554_(intercept.get());
                if (dist < closestEntityDist) {
                    closestEntityDist = dist;
                    closestEntity = e;
                }
            }
        }
        if (closestEntity != null) {
            // Interact directly with the entity
            closestEntity.m_6096_(player, hand);
            return InteractionResult.CONSUME;
        }

        // No entity hit — ray-trace past the chest block's thin shape to find
        // a real block behind/inside the chest air space.
        for (double dist = 0.5; dist <= reach; dist += 0.5) {
            Vec3 checkPoint = hit.m_82450_().m_82549_(lookVec.m_82490_(dist));
            if (eyePos.m_82554_(checkPoint) > reach) break;
            BlockPos checkPos = BlockPos.m_274446_(checkPoint);
            // Steps that still fall in this block's cell are skipped, since its own thin shape was
            // what the click hit.
            if (checkPos.equals(pos)) continue; // skip the chest block itself
            // The search stops at the first cell where m_46749_ is false and does not look past
            // it.
            if (!level.m_46749_(checkPos)) break;
            BlockState checkState = level.m_8055_(checkPos);
            if (!checkState.m_60795_()) {
                // The first non-air block gets the interaction. The face is the one facing back
                // along the look vector, not one from a real surface hit.
                BlockHitResult inner = new BlockHitResult(checkPoint,
                    Direction.m_122366_(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_).m_122424_(),
                    checkPos, false);
                // The inner block's result is returned as this block's result.
                return checkState.m_60664_(level, player, hand, inner);
            }
        }

        // PASS when neither an entity nor a non-air block was found within reach.
        return InteractionResult.PASS;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof LootChestBlockEntity chest) {
            chest.onRandomTick();
        }
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // True for every state, whatever its water or light level.
        return true;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (player.m_7500_()) {
            return super.m_5880_(state, player, level, pos);
        }
        // Any non-creative player gets -1 here, whatever tool they hold.
        return -1.0F;
    }

    @Override
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Harvest is allowed only in creative, to match the -1 above.
        return player.m_7500_();
    }
}
