/*
 * Answers a client's request for a loot preview of one chest. The server reads the loot table id
 * stored on the chest at the given position, rolls that table twenty times and totals what came
 * out per item. The totals and one sample stack per item are sorted most frequent first and sent
 * back only to the requesting player as an SReturnLootTablePreviewPacket.
 */
package com.zendania.network;

import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Packet for Client -> Server to request a preview of loot from a loot table.
 */
public class CRequestLootTablePreviewPacket {
    private final BlockPos pos;

    public CRequestLootTablePreviewPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(CRequestLootTablePreviewPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static CRequestLootTablePreviewPacket decode(FriendlyByteBuf buf) {
        return new CRequestLootTablePreviewPacket(buf.m_130135_());
    }

    public static void handle(CRequestLootTablePreviewPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            BlockEntity be = level.m_7702_(msg.pos);

            ResourceLocation lootTableId = null;
            if (be instanceof LootChestBlockEntity chest) {
                lootTableId = chest.getLootTableId();
            } else if (be instanceof WallLootChestBlockEntity wallChest) {
                lootTableId = wallChest.getLootTableId();
            }

            // Returns without a reply when the block is not one of the two chest kinds or has no
            // table set; this also guarantees be is non-null inside the loop below.
            if (lootTableId == null) return;

            LootTable lootTable = level.m_7654_().m_278653_().m_278676_(lootTableId);
            Map<String, Integer> countMap = new HashMap<>();
            Map<String, ItemStack> stackMap = new HashMap<>();

            // Roll the loot table 20 times to see what items usually drop
            for (int i = 0; i < 20; i++) {
                // Fresh params are built for every roll from the chest position and its block
                // entity.
                LootParams params = new LootParams.Builder(level)
                        .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(msg.pos))
                        .m_287286_(LootContextParams.f_81461_, be.m_58900_())
                        .m_287289_(LootContextParams.f_81455_, null) // No entity is attached to the roll
                        .m_287235_(LootContextParamSets.f_81411_);

                List<ItemStack> items = lootTable.m_287195_(params);
                for (ItemStack stack : items) {
                    if (stack.m_41619_()) continue;
                    // Stacks are grouped by a string key taken from their item, so stacks of the
                    // same item merge into one entry; for example rolls yielding 3 and then 2 of
                    // one item give a count of 5, and the first stack seen is kept as that item's
                    // sample.
                    String key = stack.m_41720_().m_5524_();
                    countMap.merge(key, stack.m_41613_(), Integer::sum);
                    if (!stackMap.containsKey(key)) {
                        stackMap.put(key, stack.m_41777_());
                    }
                }
            }

            // Sort by total count descending
            List<String> sortedKeys = new ArrayList<>(countMap.keySet());
            // Counts are totals over all twenty rolls, not averages; items with equal totals have
            // no fixed order because the keys come from a HashMap.
            sortedKeys.sort((a, b) -> Integer.compare(countMap.get(b), countMap.get(a)));

            List<ItemStack> resultStacks = new ArrayList<>();
            List<Integer> resultCounts = new ArrayList<>();
            // Both lists are filled in the same sorted order so that counts at index i belongs to
            // stacks at index i, which the reply's encoder relies on.
            for (String key : sortedKeys) {
                resultStacks.add(stackMap.get(key));
                resultCounts.add(countMap.get(key));
            }

            ZendaNiaMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SReturnLootTablePreviewPacket(msg.pos, resultStacks, resultCounts));
        });
        ctx.get().setPacketHandled(true);
    }
}
