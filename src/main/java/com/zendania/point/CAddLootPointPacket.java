/*
 * Carries a request to create a loot point from the client to the server. encode writes the
 * position, loot table, interval and one-time flag, and decode reads them back in the same order.
 * handle runs on the network context's work queue and passes the values to
 * LootPointManager.addPoint for the sender's level. The request is ignored when there is no
 * sending player or the sender fails the m_7500_ check.
 */
package com.zendania.point;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CAddLootPointPacket {
    private final double x, y, z;
    private final ResourceLocation lootTable;
    private final int interval;
    private final boolean oneTime;

    public CAddLootPointPacket(double x, double y, double z, ResourceLocation lootTable, int interval, boolean oneTime) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.lootTable = lootTable;
        this.interval = interval;
        this.oneTime = oneTime;
    }

    public static void encode(CAddLootPointPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        // The loot table goes out as its string form and decode rebuilds it with new
        // ResourceLocation, so the order of writes here must match the reads in decode exactly.
        buf.m_130070_(msg.lootTable.toString());
        buf.writeInt(msg.interval);
        buf.writeBoolean(msg.oneTime);
    }

    public static CAddLootPointPacket decode(FriendlyByteBuf buf) {
        return new CAddLootPointPacket(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                new ResourceLocation(buf.m_130277_()),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    public static void handle(CAddLootPointPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender or one that fails m_7500_ ends the work silently, and no reply is
            // sent.
            if (player == null || !player.m_7500_()) return;
            ServerLevel level = player.m_284548_();
            LootPointManager.addPoint(level, msg.x, msg.y, msg.z, msg.lootTable, msg.interval, msg.oneTime);
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
