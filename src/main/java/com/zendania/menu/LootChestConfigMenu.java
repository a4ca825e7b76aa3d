/*
 * Container menu for configuring a loot chest at one block position; it declares no slots and
 * keeps the block entity found there when the menu is built. The buffer constructor reads that
 * position from the extra data and hands it to the position constructor. The menu counts as valid
 * only while the same block entity instance sits at the position and the player stays within
 * range.
 */
package com.zendania.menu;

import com.zendania.ZendaNiaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LootChestConfigMenu extends AbstractContainerMenu {
    private final BlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public LootChestConfigMenu(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        this(windowId, playerInv, extraData.m_130135_());
    }

    public LootChestConfigMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ZendaNiaMod.LOOT_CHEST_CONFIG_MENU.get(), windowId);
        this.access = ContainerLevelAccess.m_39289_(playerInv.f_35978_.m_9236_(), pos);
        // Captured once at construction; the validity check compares by identity, so a different
        // block entity later placed at pos ends validity.
        this.blockEntity = playerInv.f_35978_.m_9236_().m_7702_(pos);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Requires the block entity at pos to be the very instance captured above, and the
        // m_20275_ result against the block centre (each coordinate plus 0.5) to be at most 64.
        return access.m_39299_((level, pos) ->
                level.m_7702_(pos) == blockEntity &&
                        player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64, true);
    }

    public BlockEntity getBlockEntity() { return blockEntity; }
}
