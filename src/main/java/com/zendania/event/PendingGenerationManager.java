package com.zendania.event;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Общий менеджер отложенной генерации обычных и стеночных сундуков.
 * <p>
 * При удалении чанка записи этого чанка удаляются. В тике сервера для загруженных
 * позиций проверяется, есть ли игрок рядом, и если да — генерируется лут.
 */
public class PendingGenerationManager {

	// Общая очередь: хранит BE с запланированной генерацией, уровень и позицию.
	private static final ConcurrentLinkedQueue<PendingEntry> pendingQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Keeps the block entity object taken at enqueue time. The tick acts on this object, not on a
	 * fresh lookup at pos.
	 */
	private static class PendingEntry {
		final BlockEntity be;
		final BlockPos pos;
		final ServerLevel level;

		PendingEntry(BlockEntity be, ServerLevel level, BlockPos pos) {
			this.be = be;
			this.level = level;
			this.pos = pos;
		}
	}

	/**
	 * The duplicate check walks the whole queue. A repeat call for the same position and level
	 * keeps the first entry and its block entity.
	 */
	public static void addPending(BlockEntity be, ServerLevel level, BlockPos pos) {
		// Не добавлять дубликат.
		boolean exists = pendingQueue.stream().anyMatch(e -> e.pos.equals(pos) && e.level == level);
		if (!exists) {
			pendingQueue.add(new PendingEntry(be, level, pos));
		}
	}

	/**
	 * Удаляет из очереди все записи, которые относятся к указанному чанку.
	 */
	public static void removeChunk(LevelChunk chunk) {
		ChunkPos chunkPos = chunk.m_7697_();
		long chunkKey = chunkPos.m_45588_();
		pendingQueue.removeIf(entry -> {
			if (entry.level != chunk.m_62953_()) return false;
			// Entries are matched by the chunk that contains their x and z, using the same >> 4
			// shift, so any height within the chunk matches.
			long entryKey = ChunkPos.m_45589_(entry.pos.m_123341_() >> 4, entry.pos.m_123343_() >> 4);
			return entryKey == chunkKey;
		});
	}

	/**
	 * Тик сервера: проверяем, не стали ли pending-блоки доступны.
	 * Если чанк загружен и игрок в радиусе 32 блоков (квадрат расстояния до 1024) — генерируем лут.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (event.side != LogicalSide.SERVER) return;
		// Проверяем раз в секунду (каждые 20 тиков)
		if (event.getServer().m_129921_() % 20 != 0) return;

		// The ConcurrentLinkedQueue iterator does not throw on concurrent change. Entries added
		// during the loop may or may not be seen this pass.
		Iterator<PendingEntry> iterator = pendingQueue.iterator();
		while (iterator.hasNext()) {
			PendingEntry entry = iterator.next();

			// Позиция не загружена — удаляем запись
			if (!entry.level.m_46749_(entry.pos)) {
				// Dropped without generating, and never retried unless added again.
				iterator.remove();
				continue;
			}

			// Ищем игроков в радиусе 32 блоков (1024 = 32*32)
			boolean playerNear = entry.level.m_6907_().stream().anyMatch(p ->
					p.m_20275_(entry.pos.m_123341_() + 0.5, entry.pos.m_123342_() + 0.5, entry.pos.m_123343_() + 0.5) <= 1024.0
			);

			// Entries with no player in range stay queued and are checked again on the next
			// 20-tick pass.
			if (playerNear) {
				// Генерация и сброс флага
				if (entry.be instanceof LootChestBlockEntity chest) {
					// Loot is generated only for one-time chests not yet refreshed, and setting
					// the flag stops a second generation. The entry is removed either way.
					if (chest.isOneTime() && !chest.hasRefreshed()) {
						chest.generateLoot();
						chest.setHasRefreshed(true);
						chest.m_6596_();
						entry.level.m_7260_(entry.pos, chest.m_58900_(), chest.m_58900_(), 3);
					}
				} else if (entry.be instanceof WallLootChestBlockEntity wallChest) {
					if (wallChest.isOneTime() && !wallChest.hasRefreshed()) {
						wallChest.generateLoot();
						wallChest.setHasRefreshed(true);
						wallChest.m_6596_();
						entry.level.m_7260_(entry.pos, wallChest.m_58900_(), wallChest.m_58900_(), 3);
					}
				}
				iterator.remove();
			}
		}
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		// The queue is static, so without clearing, entries holding this server's levels would
		// outlive it.
		pendingQueue.clear();
	}
}
