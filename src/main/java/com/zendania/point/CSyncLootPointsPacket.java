/*
 * Sends a whole list of loot points as a count followed by one NBT compound per point. On receipt,
 * handle replaces the client cache with the decoded list through
 * ClientLootPointCache.updatePoints. Unlike the other packets in this package, handle does no
 * sender check.
 */
package com.zendania.point;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class CSyncLootPointsPacket {
    private final List<LootPoint> points;

    public CSyncLootPointsPacket(List<LootPoint> points) {
        this.points = points;
    }

    public static void encode(CSyncLootPointsPacket msg, FriendlyByteBuf buf) {
        // The count prefix tells decode how many compounds to read, so an empty list encodes as
        // just 0.
        buf.writeInt(msg.points.size());
        for (LootPoint p : msg.points) {
            buf.m_130079_(p.toNBT());
        }
    }

    public static CSyncLootPointsPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<LootPoint> points = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            CompoundTag tag = buf.m_130260_();
            points.add(LootPoint.fromNBT(tag));
        }
        return new CSyncLootPointsPacket(points);
    }

    public static void handle(CSyncLootPointsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // updatePoints clears the cache first, so any point missing from this list disappears
            // on the client.
            ClientLootPointCache.updatePoints(msg.points);
        });
        ctx.get().setPacketHandled(true);
    }
}
