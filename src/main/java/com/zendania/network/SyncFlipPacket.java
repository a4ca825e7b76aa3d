/*
 * Ships two server-side tables to the client: per-item lists of integers (flips) and per-item
 * doubles (heights), both keyed by string. The wire layout is the flip map's size, then each key
 * with its list length and values, then the height map's size and each key with its value. Decode
 * rebuilds fresh HashMaps in that same order. The handler hands both maps to
 * ItemFlipManager.updateFromServer, but only when the packet is received on the client side.
 */
package com.zendania.network;

import com.zendania.config.ItemFlipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to synchronize item flip and height data from server to client.
 */
public class SyncFlipPacket {
    private final Map<String, List<Integer>> flips;
    private final Map<String, Double> heights;

    public SyncFlipPacket(Map<String, List<Integer>> flips, Map<String, Double> heights) {
        this.flips = flips;
        this.heights = heights;
    }

    /**
     * The order of writes defines the format, and any change must be mirrored in decode, since
     * nothing in the buffer marks where one section ends.
     */
    public static void encode(SyncFlipPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.flips.size());
        for (Map.Entry<String, List<Integer>> entry : msg.flips.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeInt(entry.getValue().size());
            for (int v : entry.getValue()) {
                buf.writeInt(v);
            }
        }
        buf.writeInt(msg.heights.size());
        for (Map.Entry<String, Double> entry : msg.heights.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeDouble(entry.getValue());
        }
    }

    public static SyncFlipPacket decode(FriendlyByteBuf buf) {
        int fSize = buf.readInt();
        Map<String, List<Integer>> flips = new HashMap<>(fSize);
        for (int i = 0; i < fSize; i++) {
            String key = buf.m_130277_();
            int listSize = buf.readInt();
            List<Integer> list = new ArrayList<>(listSize);
            for (int j = 0; j < listSize; j++) {
                list.add(buf.readInt());
            }
            flips.put(key, list);
        }

        int hSize = buf.readInt();
        Map<String, Double> heights = new HashMap<>(hSize);
        for (int i = 0; i < hSize; i++) {
            heights.put(buf.m_130277_(), buf.readDouble());
        }

        return new SyncFlipPacket(flips, heights);
    }

    public static void handle(SyncFlipPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Apply data in game client
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                ItemFlipManager.updateFromServer(msg.flips, msg.heights);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
