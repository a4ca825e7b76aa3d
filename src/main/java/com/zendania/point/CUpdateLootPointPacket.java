/*
 * Sends one edited loot point as a single NBT compound built by LootPoint.toNBT. The server
 * rebuilds it with fromNBT. If the sender exists and passes m_7500_, it hands the point to
 * LootPointManager.updatePoint for the sender's level.
 */
package com.zendania.point;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CUpdateLootPointPacket {
    private final LootPoint point;

    public CUpdateLootPointPacket(LootPoint point) {
        this.point = point;
    }

    public static void encode(CUpdateLootPointPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.point.toNBT());
    }

    public static CUpdateLootPointPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // fromNBT restores every field, including id, so the server receives the same UUID that
        // the client edited.
        return new CUpdateLootPointPacket(LootPoint.fromNBT(tag));
    }

    public static void handle(CUpdateLootPointPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !player.m_7500_()) return;
            LootPointManager.updatePoint(player.m_284548_(), msg.point);
        });
        ctx.get().setPacketHandled(true);
    }
}
