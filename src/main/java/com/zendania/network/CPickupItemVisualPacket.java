/*
 * Carries a chest position and a visual index from client to server so the sending player can pick
 * up one displayed item from a loot chest. The handler runs the work on the main thread through
 * enqueueWork. It looks up the block entity at that position in the player's level and forwards
 * the index to whichever of the two chest kinds is there; any other block is ignored without a
 * reply.
 */
package com.zendania.network;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: поднять визуальный предмет из сундука по его индексу
 */
public class CPickupItemVisualPacket {

    private final BlockPos pos;
    private final int visualIndex;

    public CPickupItemVisualPacket(BlockPos pos, int visualIndex) {
        this.pos = pos;
        this.visualIndex = visualIndex;
    }

    /**
     * Field order here must match decode: the position first, then the index as a plain int.
     */
    public static void encode(CPickupItemVisualPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.visualIndex);
    }

    public static CPickupItemVisualPacket decode(FriendlyByteBuf buf) {
        return new CPickupItemVisualPacket(buf.m_130135_(), buf.readInt());
    }

    public static void handle(CPickupItemVisualPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            if (be instanceof LootChestBlockEntity chest) {
                chest.pickupItemVisual(msg.visualIndex, player);
            } else if (be instanceof WallLootChestBlockEntity wallChest) {
                wallChest.pickupItemVisual(msg.visualIndex, player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
