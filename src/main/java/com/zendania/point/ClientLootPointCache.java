/*
 * Holds the client's copy of loot points keyed by UUID. Each sync replaces the contents wholesale,
 * and callers read them through the lookup methods.
 */
package com.zendania.point;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientLootPointCache {
    /**
     * A concurrent map lets a caller iterate the values view while a sync clears and refills the
     * map, without a ConcurrentModificationException.
     */
    private static final Map<UUID, LootPoint> CACHE = new ConcurrentHashMap<>();
    private static long lastSyncTime = 0;

    public static void updatePoints(List<LootPoint> points) {
        CACHE.clear();
        for (LootPoint p : points) {
            CACHE.put(p.id, p);
        }
        // Records the wall-clock time of the last full sync in milliseconds; clear() leaves this
        // value unchanged.
        lastSyncTime = System.currentTimeMillis();
    }

    public static Collection<LootPoint> getAllPoints() {
        // Returns a read-only live view, so later syncs show through it and nothing is copied.
        return Collections.unmodifiableCollection(CACHE.values());
    }

    public static LootPoint getPoint(UUID id) {
        return CACHE.get(id);
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void clear() {
        CACHE.clear();
    }
}
