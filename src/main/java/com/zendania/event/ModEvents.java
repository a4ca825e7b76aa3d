/*
 * Keeps PendingGenerationManager in step with server chunk loading. When a chunk loads, every
 * one-time loot chest or wall loot chest in it is queued with its level and position, as long as
 * it has not refreshed and was not placed by a player. When a chunk unloads, that chunk is passed
 * to removeChunk.
 */
package com.zendania.event;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zendania")
public class ModEvents {
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side loads of LevelChunk instances are scanned, since the block-entity map
        // is read from LevelChunk.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // Queue one-time chests that were not placed by a player and have not generated loot yet
        for (BlockEntity be : chunk.m_62954_().values()) {
            // The two chest classes are tested in separate branches, and both queue the block
            // entity with be.m_58899_() as its position.
            if (be instanceof LootChestBlockEntity chest
                    && chest.isOneTime() && !chest.hasRefreshed() && !chest.isPlacedByPlayer()) {
                PendingGenerationManager.addPending(be, serverLevel, be.m_58899_());
            } else if (be instanceof WallLootChestBlockEntity wallChest
                    && wallChest.isOneTime() && !wallChest.hasRefreshed() && !wallChest.isPlacedByPlayer()) {
                PendingGenerationManager.addPending(be, serverLevel, be.m_58899_());
            }
        }
    }
    
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // This uses the same filter as on load, so client or non-LevelChunk unloads never reach
        // removeChunk.
        if (!(event.getLevel() instanceof ServerLevel)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        PendingGenerationManager.removeChunk(chunk);  
    }
}
