/*
 * Sends the server's per-item rotation table to the client and passes it to
 * ItemRotationManager.updateFromServer. The entry count comes first, then each entry as its string
 * key followed by three floats in yaw, pitch, roll order. Decode reads the same sequence and
 * builds a new ItemRotation per key. The update only runs when the packet is received on the
 * client side, on the main thread through enqueueWork.
 */
package com.zendania.network;

import com.zendania.config.ItemRotationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to synchronize item rotations from server to client.
 */
public class SyncRotationsPacket {
    private final Map<String, ItemRotationManager.ItemRotation> rotations;

    public SyncRotationsPacket(Map<String, ItemRotationManager.ItemRotation> rotations) {
        this.rotations = rotations;
    }

    public static void encode(SyncRotationsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.rotations.size());
        // Entries follow the source map's iteration order, which is harmless because decode puts
        // each key into a map rather than relying on position.
        for (Map.Entry<String, ItemRotationManager.ItemRotation> entry : msg.rotations.entrySet()) {
            buf.m_130070_(entry.getKey());
            ItemRotationManager.ItemRotation rot = entry.getValue();
            buf.writeFloat(rot.yaw);
            buf.writeFloat(rot.pitch);
            buf.writeFloat(rot.roll);
        }
    }

    public static SyncRotationsPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, ItemRotationManager.ItemRotation> rotations = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String itemId = buf.m_130277_();
            float yaw = buf.readFloat();
            float pitch = buf.readFloat();
            float roll = buf.readFloat();
            rotations.put(itemId, new ItemRotationManager.ItemRotation(yaw, pitch, roll));
        }
        return new SyncRotationsPacket(rotations);
    }

    public static void handle(SyncRotationsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Apply data in game client
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                ItemRotationManager.updateFromServer(msg.rotations);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
