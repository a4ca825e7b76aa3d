// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem (plain replacement, not the game's code).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Places its block: the block's m_5573_ state, level m_7731_ (flags 11), the stack's "BlockEntityTag"
 * merged into the new block entity (server side), the block's m_6402_ setPlacedBy, then one item used up
 * unless the player is creative.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    /** The block's description id, "block.<namespace>.<path>". */
    @Override public String m_5524_() { return descriptionId("block", ForgeRegistries.BLOCKS.getKey(block)); }

    @Override public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }

    /** place */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockPlaceContext ctx = m_7732_(context);
        if (ctx == null) return InteractionResult.FAIL;
        BlockState state = m_5965_(ctx);
        if (state == null || !m_7429_(ctx, state)) return InteractionResult.FAIL;
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            m_7274_(pos, level, player, stack, placed);
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** updatePlacementContext: the context as given. */
    @Nullable public BlockPlaceContext m_7732_(BlockPlaceContext context) { return context; }

    /** getPlacementState: the block's state for the context, if it can go there. */
    @Nullable protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        return state != null && m_40610_(context, state) ? state : null;
    }

    /** canPlace: entities and block survival are not modelled, so a computed state can always go in. */
    protected boolean m_40610_(BlockPlaceContext context, BlockState state) { return true; }

    /** placeBlock */
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        return context.m_43725_().m_7731_(context.m_8083_(), state, 11);
    }

    /** updateCustomBlockEntityTag */
    protected boolean m_7274_(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
        return m_42252_(level, player, pos, stack);
    }

    /** updateCustomBlockEntityTag(level, player, pos, stack): merges "BlockEntityTag" into the block entity's saved data (server only). */
    public static boolean m_42252_(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        if (level.f_46443_) return false;
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        BlockEntity be = tag == null ? null : level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag old = be.m_187482_();
        CompoundTag merged = old.m_6426_().m_128391_(tag);
        if (merged.equals(old)) return false;
        be.m_142466_(merged);
        be.m_6596_();
        return true;
    }
}
