/*
 * Delivers the server's loot preview for one chest position to the client as a list of sample
 * stacks and a parallel list of total counts. On arrival it is applied only on the client dist,
 * and only if a LootChestConfigScreen is open for the same position, so a reply for a chest whose
 * screen has been closed or switched is dropped.
 */
package com.zendania.network;

import com.zendania.menu.LootChestConfigScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for Server -> Client to return a preview of loot from a loot table.
 */
public class SReturnLootTablePreviewPacket {
    public final BlockPos pos;
    public final List<ItemStack> stacks;
    public final List<Integer> counts;

    public SReturnLootTablePreviewPacket(BlockPos pos, List<ItemStack> stacks, List<Integer> counts) {
        this.pos = pos;
        this.stacks = stacks;
        this.counts = counts;
    }

    /**
     * Written as a size followed by stack and count pairs; counts must be at least as long as
     * stacks or get(i) throws, and decode reads back the same interleaved order.
     */
    public static void encode(SReturnLootTablePreviewPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.stacks.size());
        for (int i = 0; i < msg.stacks.size(); i++) {
            buf.m_130055_(msg.stacks.get(i));
            buf.writeInt(msg.counts.get(i));
        }
    }

    public static SReturnLootTablePreviewPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int size = buf.readInt();
        List<ItemStack> stacks = new ArrayList<>(size);
        List<Integer> counts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            stacks.add(buf.m_130267_());
            counts.add(buf.readInt());
        }
        return new SReturnLootTablePreviewPacket(pos, stacks, counts);
    }

    public static void handle(SReturnLootTablePreviewPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // safeRunWhenOn keeps the client-only screen class from being touched when this handler is
        // loaded on a dedicated server.
        ctx.get().enqueueWork(() ->
                DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> {
                    if (LootChestConfigScreen.activeScreen != null
                            && msg.pos.equals(LootChestConfigScreen.getActiveBlockPos())) {
                        LootChestConfigScreen.activeScreen.setPreviewData(msg.stacks, msg.counts);
                    }
                })
        );
        ctx.get().setPacketHandled(true);
    }
}
