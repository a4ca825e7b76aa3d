/*
 * After the looting client's scan returns its list of nearby item entries, this appends one entry
 * for each active, non-empty render slot of every loot chest block entity near the player. Each
 * entry is built by reflection through a cached constructor that takes a single ItemStack. Its
 * identity hash code is mapped in PickupCache to the chest position and slot index, so CoreMixin
 * can redirect the pickup later. The cache is cleared at the start of each scan, so only entries
 * from the latest scan can be resolved.
 */
package com.zendania.compat;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.internal.PickupCache;

import java.lang.reflect.Constructor;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Injects into scan() to add ZL chest items.
 * Uses reflection for VisualItemEntry creation.
 */
@Mixin(targets = "com.mohuia.better_looting.client.core.pipeline.LootScanner", remap = false)
public class LootScannerMixin {

    /**
     * Resolved lazily on the first scan and reused afterwards; addChestItems calls it without a
     * null check, so it must be set before that method runs.
     */
    private static Constructor<?> visualEntryCtor = null;
    private static final Logger LOGGER = LogManager.getLogger("ZL_BL_Compat");

    @Inject(method = "scan", at = @At("RETURN"), remap = false)
    private static void onScan(CallbackInfoReturnable<List> cir) {
        if (!ModList.get().isLoaded("better_looting")) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        
        // The returned list is modified in place, so the additions appear in the caller's result;
        // this needs the list to be mutable.
        List<Object> entries = cir.getReturnValue();
        if (entries == null) return;

        // Clearing happens before any reflection, so stale keys are dropped even when this scan
        // later fails.
        PickupCache.clear();

        try {
            if (visualEntryCtor == null) {
                Class<?> entryClass = Class.forName("com.mohuia.better_looting.client.core.pipeline.VisualItemEntry");
                visualEntryCtor = entryClass.getConstructor(ItemStack.class);
                visualEntryCtor.setAccessible(true);
            }

            BlockPos center = mc.f_91074_.m_20183_();
            int range = 3;
            int added = 0;

            // Searches a box of 7 by 5 by 7, which is 245 block positions: x and z run from -3 to
            // 3 and y from -2 to 2 around the player's block position.
            for (int x = -range; x <= range; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -range; z <= range; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        BlockEntity be = mc.f_91073_.m_7702_(pos);
                        if (be instanceof LootChestBlockEntity chest) {
                            added += addChestItems(entries, chest.getRenderData(), pos);
                        } else if (be instanceof WallLootChestBlockEntity wallChest) {
                            added += addChestItems(entries, wallChest.getRenderData(), pos);
                        }
                    }
                }
            }
            // Logs only when at least one entry was added, which keeps empty scans quiet.
            if (added > 0) LOGGER.info("Added {} ZL items to BL scan results", added);
        } catch (Exception e) {
            LOGGER.error("ZL-BL compat scan error", e);
        }
    }

    /**
     * Returns the number of entries appended. An exception stops the loop for this chest only, and
     * entries already added stay in the list and in the cache.
     */
    private static int addChestItems(List<Object> entries, List<?> renderData, BlockPos pos) {
        if (renderData == null) return 0;
        int count = 0;
        try {
            for (int i = 0; i < renderData.size(); i++) {
                Object rd = renderData.get(i);
                // The render data type is not known here, so its public fields are read by name; a
                // missing field throws and is logged below.
                boolean active = (boolean) rd.getClass().getField("active").get(rd);
                if (active) {
                    Object stack = rd.getClass().getField("stack").get(rd);
                    if (stack != null && !((ItemStack)stack).m_41619_()) {
                        Object entry = visualEntryCtor.newInstance(stack);
                        // The key is registered with the slot's index in renderData, counting
                        // inactive slots. For example, if the first slot is inactive, the next
                        // active slot still records index 1.
                        PickupCache.put(System.identityHashCode(entry), pos, i);
                        entries.add(entry);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("ZL-BL addChestItems error", e);
        }
        return count;
    }
}
