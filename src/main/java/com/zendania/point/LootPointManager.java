/*
 * Keeps loot points per dimension in memory, rolls each point's loot table when it is due and
 * drops one item there, saves the points to one JSON file per dimension and sends the list to
 * clients. serverTick loads a dimension's file on its first call, then takes every bucket whose
 * time has come from a TreeMap of due times and ids. It refreshes points that have a player within
 * 64 blocks and puts far ones back with a delay that grows with their DEFERRAL_COUNT. addPoint,
 * removePoint, updatePoint and batchRefreshPoints edit the same static maps, then save and sync.
 * onDimensionUnload and onServerStop drop the state, so the next serverTick reads the file again.
 */
package com.zendania.point;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendania.ZendaNiaMod;
import com.zendania.config.ModConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * 战利品点管理器 - 服务端核心系统
 * 
 * 职责：
 * 1. 维度首次 tick 时从文件加载所有战利品点
 * 2. 通过按时间排序的刷新索引管理战利品的刷新
 * 3. 定期保存到文件
 * 4. 同步给客户端
 */
public class LootPointManager {
    /**
     * Full point objects by dimension and then id, used for saving, syncing and lookups;
     * REFRESH_INDEX holds only ids and is resolved against this map.
     */
    private static final Map<ResourceLocation, Map<UUID, LootPoint>> POINTS_BY_DIMENSION = 
            new ConcurrentHashMap<>();
    // 使用 TreeMap 作为刷新索引，按下次刷新时间排序
    private static final Map<ResourceLocation, TreeMap<Long, List<UUID>>> REFRESH_INDEX = new ConcurrentHashMap<>();
    // 记录战利品点因附近无玩家而被推迟的次数，控制惩罚力度
    private static final Map<UUID, Integer> DEFERRAL_COUNT = new HashMap<>();
    // 追踪已加载点的维度
    private static final Set<ResourceLocation> LOADED_DIMENSIONS = ConcurrentHashMap.newKeySet();
    
    /**
     * Counts serverTick calls from every dimension together, so with several levels ticking it
     * advances once per level per server tick, and the 200-call config refresh and the autosave
     * cadence are shared among them.
     */
    private static int tickCounter = 0;
    /**
     * Written into each spawned item's persistent data so that cleanupOldItems can find the items
     * a given point dropped.
     */
    private static final String TAG_POINT_UUID = "zendania:point_uuid";
    private static final String TAG_GENERATION = "zendania:generation_time";
    
    // ========== 配置 ==========
    // 配置值缓存，在 serverTick 中每 200 tick 从配置刷新一次
    
    private static int autosaveInterval = 6000; // 默认值
    /**
     * Base delay for points put back because no player is near; the default holds until the 200th
     * serverTick call reads the config.
     */
    private static int lazyCheckInterval = 200; // 默认值
    
    /**
     * JSON 文件数据结构
     */
    private static class PointData {
        /**
         * Flat copy of LootPoint for Gson, with id and loot table kept as strings; loadFromFile
         * and saveToFile copy it field by field, so a field added to LootPoint must be added here
         * and in both methods to persist.
         */
        String id;
        double x, y, z;
        String lootTable;
        int interval;
        boolean oneTime;
        long lastGenerated;
        boolean enabled;
    }
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Must be called for each level to drive it; due points are found by headMap on the sorted
     * index rather than by scanning every point.
     */
    public static void serverTick(ServerLevel level) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        
        // 如果这个维度还没加载，从文件加载
        if (LOADED_DIMENSIONS.add(dim)) {
            loadFromFile(level);
            ZendaNiaMod.LOGGER.info("LootPointManager loaded from file for dimension {}", dim);
        }
        
        tickCounter++;
        
        // 每200 ticks 刷新一次配置值缓存
        if (tickCounter % 200 == 0) {
            autosaveInterval = ModConfig.getLootPointSaveInterval();
            lazyCheckInterval = ModConfig.getLootPointCheckInterval();
        }

        // autosaveInterval is used as a modulus, so the configured value has to be positive; this
        // save runs before the enable check, so saving goes on while loot points are turned off.
        if (tickCounter % autosaveInterval == 0) {
            saveToFile(level);
        }

        TreeMap<Long, List<UUID>> refreshQ = REFRESH_INDEX.get(dim);
        if (refreshQ == null || refreshQ.isEmpty() || !ModConfig.ENABLE_LOOT_POINTS.get()) return;
        
        long now = level.m_46467_();
        // A live view of every bucket due at or before now; its keys are copied below because the
        // loop removes buckets from refreshQ and adds new ones, which would change the view while
        // it is being walked.
        NavigableMap<Long, List<UUID>> due = refreshQ.headMap(now, true);
        if (due.isEmpty()) return;
        
        Map<UUID, LootPoint> points = POINTS_BY_DIMENSION.get(dim);
        boolean changed = false;
        List<ServerPlayer> players = level.m_6907_();
        // Distances are compared squared so no square root is needed: 64 blocks gives a limit of
        // 4096.
        double SIM_RADIUS = 64.0;
        double SIM_RADIUS_SQ = SIM_RADIUS * SIM_RADIUS;
        
        List<Long> keys = new ArrayList<>(due.keySet());
        for (Long key : keys) {
            List<UUID> batch = refreshQ.remove(key);
            if (batch == null) continue;
            
            List<UUID> farPoints = null;
            
            for (UUID id : batch) {
                LootPoint p = points == null ? null : points.get(id);
                // The bucket was already removed, so a missing or disabled point leaves the index
                // here and comes back only when it is indexed again by load, updatePoint or
                // batchRefreshPoints.
                if (p == null || !p.enabled) continue;

                boolean nearPlayer = false;
                for (ServerPlayer pl : players) {
                    double dx = p.x - pl.m_20185_();
                    double dy = p.y - pl.m_20186_();
                    double dz = p.z - pl.m_20189_();
                    if (dx*dx + dy*dy + dz*dz <= SIM_RADIUS_SQ) {
                        nearPlayer = true;
                        break;
                    }
                }
                
                if (!nearPlayer) {
                    int defer = DEFERRAL_COUNT.getOrDefault(id, 0);
                    // The count stops at 5, the level at which the heaviest delay applies.
                    if (defer < 5) DEFERRAL_COUNT.put(id, defer + 1);
                    if (farPoints == null) farPoints = new ArrayList<>();
                    farPoints.add(id);
                    continue;
                }

                // A refresh resets the count, so a point that is deferred later starts again from
                // the base delay.
                DEFERRAL_COUNT.remove(id);
                refreshPoint(level, p);
                changed = true;
                
                // A one-time point is deleted after its first drop; any other point is re-indexed
                // one interval after the lastGenerated that refreshPoint just set.
                if (p.oneTime) {
                    points.remove(p.id);
                    deindexPoint(dim, p.id);
                } else {
                    indexPoint(dim, p);
                }
            }

            if (farPoints != null) {
                // 动态延迟策略：基于推迟次数计算
                // 推迟 3 次及以上延迟为基础的 3 倍，5 次及以上为 10 倍，整批取最大值
                long maxDelay = lazyCheckInterval;
                for (UUID id : farPoints) {
                    int d = DEFERRAL_COUNT.getOrDefault(id, 0);
                    if (d >= 5) maxDelay = Math.max(maxDelay, lazyCheckInterval * 10L); // 严重惩罚
                    else if (d >= 3) maxDelay = Math.max(maxDelay, lazyCheckInterval * 3L); // 中度惩罚
                }
                
                long resumeAt = now + maxDelay;
                // resumeAt is later than now, so the new bucket lies outside the due keys copied
                // above; if a bucket with that time already exists the ids are appended.
                refreshQ.computeIfAbsent(resumeAt, k -> new ArrayList<>()).addAll(farPoints);
            }
        }
        
        // Save and sync happen at most once per tick, and only when at least one point was
        // refreshed, even if its roll gave no item.
        if (changed) {
            saveToFile(level);
            syncToAllPlayers(level);
        }
    }
    
    /**
     * Removes items this point dropped before, rolls its loot table with the point as origin and
     * spawns one copy of the first stack 0.5 above it, tagged with the point id and the time.
     */
    private static void refreshPoint(ServerLevel level, LootPoint p) {
        cleanupOldItems(level, p);
        LootTable lootTable = level.m_7654_().m_278653_().m_278676_(p.lootTable);
        
        LootParams params = new LootParams.Builder(level)
            .m_287286_(LootContextParams.f_81460_, new Vec3(p.x, p.y, p.z))
            .m_287235_(LootContextParamSets.f_81410_);
        
        List<ItemStack> items = lootTable.m_287195_(params);
        
        // When the roll yields nothing, as the empty table given for a missing id always does,
        // lastGenerated still moves forward, so the next refresh is a full interval away.
        if (items.isEmpty()) {
            p.lastGenerated = level.m_46467_();
            return;
        }
        
        // 只生成第一个物品
        for (ItemStack stack : items.subList(0, 1)) {
            ItemStack copyStack = stack.m_41777_();
            ItemEntity entity = new ItemEntity(level, p.x, p.y + 0.5, p.z, copyStack);
            entity.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.1, 0.2, (level.f_46441_.m_188500_() - 0.5) * 0.1);
            entity.m_32010_(10);
            CompoundTag tag = entity.getPersistentData();
            tag.m_128362_(TAG_POINT_UUID, p.id);
            tag.m_128356_(TAG_GENERATION, level.m_46467_());
            level.m_7967_(entity);
        }
        p.lastGenerated = level.m_46467_();
    }
    
    private static void indexPoint(ResourceLocation dim, LootPoint p) {
        // An interval of 0 or less counts as 1, so a point never falls due at its own
        // lastGenerated; for example lastGenerated 1000 and interval 600 give bucket 1600. Nothing
        // stops a second entry for the same id, so callers deindex first or index only after the
        // old bucket is gone.
        long next = p.lastGenerated + Math.max(p.interval, 1);
        REFRESH_INDEX.computeIfAbsent(dim, k -> new TreeMap<>())
                .computeIfAbsent(next, k -> new ArrayList<>())
                .add(p.id);
    }
    
    /**
     * Scans every bucket of the dimension, so its cost grows with the number of due times; emptied
     * buckets are removed so headMap never returns empty lists, and the point's deferral count is
     * cleared as well.
     */
    private static void deindexPoint(ResourceLocation dim, UUID id) {
        TreeMap<Long, List<UUID>> idx = REFRESH_INDEX.get(dim);
        if (idx == null) return;
        idx.values().forEach(list -> list.remove(id));
        idx.values().removeIf(List::isEmpty);
        DEFERRAL_COUNT.remove(id);
    }
    
    /**
     * Anything not saved before this call is not restored, because the next serverTick for this
     * dimension reloads from the file.
     */
    public static void onDimensionUnload(ResourceLocation dim) {
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.remove(dim);
        if (pts != null) {
            pts.values().forEach(p -> DEFERRAL_COUNT.remove(p.id));
        }
        REFRESH_INDEX.remove(dim);
        LOADED_DIMENSIONS.remove(dim);
    }
    
    /**
     * Clears all dimensions and resets the tick counter; nothing is saved here.
     */
    public static void onServerStop() {
        POINTS_BY_DIMENSION.clear();
        REFRESH_INDEX.clear();
        LOADED_DIMENSIONS.clear();
        DEFERRAL_COUNT.clear();
        tickCounter = 0;
    }
    
    /**
     * 批量刷新战利品点：将其标记为已到期并重新加入刷新索引
     */
    public static void batchRefreshPoints(ServerLevel level, Collection<LootPoint> points) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        boolean changed = false;
        
        for (LootPoint p : points) {
            LootPoint fresh = POINTS_BY_DIMENSION.get(dim).get(p.id);
            if (fresh == null || !fresh.enabled) continue;
            
            fresh.lastGenerated = level.m_46467_() - fresh.interval;
            deindexPoint(dim, fresh.id);
            indexPoint(dim, fresh);
            changed = true;
        }
        
        if (changed) {
            saveToFile(level);
            syncToAllPlayers(level);
        }
    }
    
    /**
     * Only items inside a 6-block box centred on the point and tagged with this point's id are
     * passed to m_146870_; items that have moved farther away are not found.
     */
    private static void cleanupOldItems(ServerLevel level, LootPoint p) {
        AABB box = new AABB(p.x - 3, p.y - 3, p.z - 3, p.x + 3, p.y + 3, p.z + 3);
        level.m_45976_(ItemEntity.class, box).stream()
            .filter(e -> {
                CompoundTag t = e.getPersistentData();
                return t.m_128403_(TAG_POINT_UUID) && t.m_128342_(TAG_POINT_UUID).equals(p.id);
            })
            .forEach(Entity::m_146870_);
    }
    
    /**
     * lastGenerated is set to now, so the first drop comes one interval later, not at once; the
     * point is saved and synced straight away.
     */
    public static LootPoint addPoint(ServerLevel level, double x, double y, double z, 
                                      ResourceLocation lootTable, int interval, boolean oneTime) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        LootPoint p = new LootPoint(UUID.randomUUID(), dim, x, y, z, lootTable, interval, oneTime);
        p.lastGenerated = level.m_46467_();
        POINTS_BY_DIMENSION.computeIfAbsent(dim, k -> new ConcurrentHashMap<>()).put(p.id, p);
        indexPoint(dim, p);
        saveToFile(level);
        syncToAllPlayers(level);
        ZendaNiaMod.LOGGER.info("Added loot point {} at ({},{},{})", p.id, x, y, z);
        return p;
    }
    
    /**
     * Items are cleaned up while the point's position is still known; returns false when the
     * dimension has no map or the id is unknown.
     */
    public static boolean removePoint(ServerLevel level, UUID pointId) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        if (pts == null) return false;
        LootPoint p = pts.get(pointId);
        if (p != null) {
            cleanupOldItems(level, p);
        }
        if (pts.remove(pointId) != null) {
            deindexPoint(dim, pointId);
            saveToFile(level);
            syncToAllPlayers(level);
            return true;
        }
        return false;
    }
    
    /**
     * Only replaces an existing id, so it cannot add points; the caller's object becomes the
     * stored one.
     */
    public static boolean updatePoint(ServerLevel level, LootPoint updated) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        if (pts == null || !pts.containsKey(updated.id)) return false;
        LootPoint old = pts.get(updated.id);
        // The index is rebuilt only when a field that determines the due tick, or whether the
        // point is enabled, has changed: a disabled point leaves the index once it is due.
        // Otherwise the existing bucket entry, which holds only the id, stays valid.
        if (old.lastGenerated != updated.lastGenerated || old.interval != updated.interval || old.enabled != updated.enabled) {
            deindexPoint(dim, updated.id);
            indexPoint(dim, updated);
        }
        pts.put(updated.id, updated);
        saveToFile(level);
        syncToAllPlayers(level);
        return true;
    }
    
    public static LootPoint getPoint(ServerLevel level, UUID pointId) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        return pts == null ? null : pts.get(pointId);
    }
    
    /**
     * Read-only view backed by the live map, so later changes to the points show through it.
     */
    public static Collection<LootPoint> getPoints(ServerLevel level) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        return pts == null ? Collections.emptyList() : Collections.unmodifiableCollection(pts.values());
    }
    
    /**
     * Includes points exactly on the sphere's edge and returns a new list.
     */
    public static Collection<LootPoint> getPointsNear(ServerLevel level, Vec3 pos, double radius) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        if (pts == null) return Collections.emptyList();
        double r2 = radius * radius;
        List<LootPoint> result = new ArrayList<>();
        for (LootPoint p : pts.values()) {
            double dx = p.x - pos.f_82479_;
            double dy = p.y - pos.f_82480_;
            double dz = p.z - pos.f_82481_;
            if (dx*dx + dy*dy + dz*dz <= r2) result.add(p);
        }
        return result;
    }
    
    /**
     * Sends a copy of the dimension's points to one player; nothing is sent when the dimension has
     * no map.
     */
    public static void syncToPlayer(ServerLevel level, ServerPlayer player) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        if (pts == null) return;
        ZendaNiaMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), 
            new CSyncLootPointsPacket(new ArrayList<>(pts.values())));
    }
    
    /**
     * Builds one snapshot shared by every packet and sends it only to players whose level is this
     * dimension.
     */
    public static void syncToAllPlayers(ServerLevel level) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
        if (pts == null) return;
        List<LootPoint> list = new ArrayList<>(pts.values());
        level.m_7654_().m_6846_().m_11314_().forEach(player -> {
            if (player.m_9236_().m_46472_().m_135782_().equals(dim)) {
                ZendaNiaMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), 
                    new CSyncLootPointsPacket(list));
            }
        });
    }
    
    /**
     * Creates data/zendania under the path from m_129843_ if needed; for example
     * "minecraft:the_nether" maps to loot_points_minecraft_the_nether.json.
     */
    private static File getDataFile(ServerLevel level) {
        Path wp = level.m_7654_().m_129843_(LevelResource.f_78182_);
        File dir = new File(wp.toFile(), "data/zendania");
        if (!dir.exists()) dir.mkdirs();
        // Each dimension has its own file; the overworld's is loot_points.json.
        String dim = level.m_46472_().m_135782_().toString();
        return new File(dir, dim.equals("minecraft:overworld") ? "loot_points.json" : "loot_points_" + dim.replace(':', '_') + ".json");
    }
    
    /**
     * A missing file, a parse error or an empty array leaves the in-memory state unchanged;
     * otherwise the dimension's points and index are cleared and rebuilt from the file.
     */
    private static void loadFromFile(ServerLevel level) {
        try {
            File f = getDataFile(level);
            ZendaNiaMod.LOGGER.info("Loading loot points from {}", f.getAbsolutePath());
            if (!f.exists()) return;
            PointData[] arr;
            try (FileReader r = new FileReader(f)) { arr = GSON.fromJson(r, PointData[].class); }
            if (arr == null || arr.length == 0) return;
            ResourceLocation dim = level.m_46472_().m_135782_();
            Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
            pts.clear();
            REFRESH_INDEX.remove(dim);
            for (PointData d : arr) {
                LootPoint p = new LootPoint();
                // A malformed entry is logged and skipped, so the entries after it still load; the
                // next save leaves out only the skipped one.
                try {
                    p.id = UUID.fromString(d.id);
                    p.dimension = dim;
                    p.x = d.x;
                    p.y = d.y;
                    p.z = d.z;
                    p.lootTable = new ResourceLocation(d.lootTable);
                } catch (RuntimeException e) {
                    ZendaNiaMod.LOGGER.error("Skipped a malformed loot point entry", e);
                    continue;
                }
                // Fields absent from the JSON keep Gson's Java defaults, so an entry without
                // "enabled" loads as disabled and one without "interval" gets 0, which indexPoint
                // treats as 1.
                p.interval = d.interval;
                p.oneTime = d.oneTime;
                p.lastGenerated = d.lastGenerated;
                p.enabled = d.enabled;
                pts.put(p.id, p);
                indexPoint(dim, p);
            }
            ZendaNiaMod.LOGGER.info("Loaded {} loot points", pts.size());
        } catch (Exception e) {
            ZendaNiaMod.LOGGER.error("Failed to load loot points", e);
        }
    }
    
    /**
     * Rewrites the whole file from the in-memory map, so entries skipped on load or removed since
     * are gone from it; any exception is logged and the old file may be partly overwritten.
     */
    public static void saveToFile(ServerLevel level) {
        try {
            if (level == null) return;
            File f = getDataFile(level);
            ResourceLocation dim = level.m_46472_().m_135782_();
            Map<UUID, LootPoint> pts = POINTS_BY_DIMENSION.get(dim);
            // Nothing is written when the dimension has no points loaded.
            if (pts == null) return;
            PointData[] arr = new PointData[pts.size()];
            int i = 0;
            for (LootPoint p : pts.values()) {
                PointData d = new PointData();
                d.id = p.id.toString();
                d.x = p.x;
                d.y = p.y;
                d.z = p.z;
                d.lootTable = p.lootTable.toString();
                d.interval = p.interval;
                d.oneTime = p.oneTime;
                d.lastGenerated = p.lastGenerated;
                d.enabled = p.enabled;
                arr[i++] = d;
            }
            FileWriter w = new FileWriter(f);
            GSON.toJson(arr, w);
            w.close();
        } catch (Exception e) {
            ZendaNiaMod.LOGGER.error("Failed to save loot points", e);
        }
    }
}
