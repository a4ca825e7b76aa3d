/*
 * Static map from an int key to a block position and render index; a put under an existing key
 * replaces the earlier data, and remove hands the data back once and drops it, or returns null if
 * nothing is stored.
 */
package com.zendania.internal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class PickupCache {
    private static final Map<Integer, PickupData> cache = new HashMap<>();

    public static void put(int key, BlockPos pos, int renderIndex) {
        cache.put(key, new PickupData(pos, renderIndex));
    }

    public static PickupData remove(int key) {
        return cache.remove(key);
    }

    public static void clear() {
        cache.clear();
    }

    public static class PickupData {
        public final BlockPos pos;
        public final int renderIndex;

        public PickupData(BlockPos pos, int renderIndex) {
            this.pos = pos;
            this.renderIndex = renderIndex;
        }
    }

    private PickupCache() {
    }
}
