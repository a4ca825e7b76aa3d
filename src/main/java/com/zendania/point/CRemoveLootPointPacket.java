/*
 * Asks the server to delete a loot point by its UUID. handle queues the work, drops it unless the
 * sender exists and passes m_7500_, and then calls LootPointManager.removePoint for the sender's
 * level.
 */
package com.zendania.point;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CRemoveLootPointPacket {
    private final UUID pointId;

    public CRemoveLootPointPacket(UUID pointId) {
        this.pointId = pointId;
    }

    public static void encode(CRemoveLootPointPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.pointId);
    }

    public static CRemoveLootPointPacket decode(FriendlyByteBuf buf) {
        return new CRemoveLootPointPacket(buf.m_130259_());
    }

    public static void handle(CRemoveLootPointPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !player.m_7500_()) return;
            // Only the level returned by the sender's m_284548_ is passed, so the UUID is resolved
            // against that level.
            LootPointManager.removePoint(player.m_284548_(), msg.pointId);
        });
        ctx.get().setPacketHandled(true);
    }
}
