/*
 * Builds this mod's common configuration spec, registers it, and keeps static lookup maps parsed
 * from its list entries. The static block defines every value into one spec. register() attaches
 * it to a fixed file name, runs a first parse and listens for Forge config events, while the
 * nested handler reacts to the reload command. Both paths reach refreshAll, which asks Forge to
 * re-read the spec and then rebuilds the scale, offset, flip and particle maps. Per-stack getters
 * resolve keys through matchCacheKey, which tries the item ID first and then the item's tags, so
 * they only see what the last refresh parsed.
 */
package com.zendania.config;

import com.mojang.brigadier.ParseResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModConfig {
    private static final Logger LOGGER = LogManager.getLogger("ZendaNiaConfig");
    /**
     * Used only inside the static block: each push opens a nested section and each define adds a
     * value at the current path, so the order of statements sets the layout of the file.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned once by BUILDER.build() at the end of the static block. A value defined after that
     * call would not belong to it, and onConfigReload and refreshAll find this mod's config by
     * comparing specs to it by reference.
     */
    public static final ForgeConfigSpec SPEC;

    // 渲染设置
    public static ForgeConfigSpec.IntValue LOD_DISTANCE;

    // 物品自定义缩放（格式：item_id,scale）
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> ITEM_SCALES;

    // 拾取距离（玩家位置到物品位置的最大允许距离，单位方块）
    public static ForgeConfigSpec.DoubleValue PICKUP_DISTANCE;

    // 箱内物品Y轴偏移
    public static ForgeConfigSpec.DoubleValue DEFAULT_GROUND_Y_OFFSET;
    /**
     * Raw strings whose validator checks only the type, so malformed entries pass here and are
     * dropped later when refreshOffsetCaches parses them into groundYOffsetCache.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> GROUND_Y_OFFSETS;

    // 墙内物品深度偏移
    public static ForgeConfigSpec.DoubleValue DEFAULT_WALL_DEPTH_OFFSET;
    /**
     * Parsed the same way as GROUND_Y_OFFSETS, but into wallDepthOffsetCache.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> WALL_DEPTH_OFFSETS;

    // 详细物品信息显示相关配置
    public static ForgeConfigSpec.BooleanValue HOVER_NAME_ENABLED;        // 是否启用悬停名显示
    public static ForgeConfigSpec.IntValue HOVER_NAME_REFRESH_INTERVAL;   // 悬停名刷新间隔（毫秒）

    // 箱内物品翻转配置
    public static ForgeConfigSpec.BooleanValue ENABLE_RANDOM_FLIP;        // 是否启用随机翻转（默认true，但需配合白名单生效）
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> FLIP_ENABLED_ITEMS;  // 可翻转的物品/标签列表（物品ID或#标签，如 [\"minecraft:diamond\", \"#minecraft:planks\"]）

    // 搜刮点配置
    public static ForgeConfigSpec.IntValue LOOT_POINT_CHECK_INTERVAL; // loot point刷新检查的时间间隔（tick，默认200=10秒）
    public static ForgeConfigSpec.IntValue LOOT_POINT_SAVE_INTERVAL;  // loot point自动保存间隔（tick，默认6000=5分钟）
    public static ForgeConfigSpec.BooleanValue PARTICLE_EFFECT_ENABLED; // 是否启用箱子粒子效果
    public static ForgeConfigSpec.ConfigValue<String> DEFAULT_PARTICLE_ID; // 默认粒子（仅开启particleEffectEnabled时生效，或作为无规则时的备选）
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> PARTICLE_ITEM_LIST; // 物品特定粒子规则（格式："item_id,particle_id,glow"）
    public static ForgeConfigSpec.IntValue PARTICLE_GENERATION_INTERVAL; // 粒子生成间隔（ticks）
    public static ForgeConfigSpec.IntValue PARTICLE_MIN_COUNT;  // 每次生成的粒子数量最小值
    public static ForgeConfigSpec.IntValue PARTICLE_MAX_COUNT;  // 每次生成的粒子数量最大值
    public static ForgeConfigSpec.ConfigValue<String> EDITOR_WAND_ITEM;
    /**
     * The default of 24000 ticks is 20 minutes at 20 ticks per second; the allowed range is 1 to
     * 72000 ticks.
     */
    public static ForgeConfigSpec.IntValue DEFAULT_POINT_INTERVAL; // 默认重刷间隔（ticks）
    public static ForgeConfigSpec.BooleanValue ENABLE_LOOT_POINTS;


    /**
     * Keys are exact item ID strings and values stay within 0 to 2. Only refreshItemScaleMap
     * writes this map.
     */
    private static Map<String, Float> itemScaleMap = new HashMap<>();

// 偏移缓存
    private static final Map<String, Double> groundYOffsetCache = new HashMap<>();
    private static final Map<String, Double> wallDepthOffsetCache = new HashMap<>();
    private static final Map<String, Boolean> flipEnabledCache = new HashMap<>(); // 可翻转物品缓存（支持物品ID和标签）

    /**
     * Like the three maps above, this map is cleared and refilled by the refresh methods.
     * matchCacheKey reads the one map it is given.
     */
    private static final Map<String, ParticleRule> particleRules = new HashMap<>();

    static {
        // ========== 渲染设置 ==========
        BUILDER.comment("Rendering settings").push("rendering");

        LOD_DISTANCE = BUILDER
                .comment("Distance (blocks) at which multiple items rendering will be simplified to a single item")
                .defineInRange("lodDistance", 32, 1, 256);

        // 自定义物品缩放（格式：item_id,scale）
        BUILDER.comment("Custom item scale factors. Format: \"item_id,scale\", e.g. \"minecraft:diamond,1.5\". Scales will be applied to item rendering.")
                .push("itemScales");
        // The pattern allows lowercase letters, digits, underscores, dots and colons, then a
        // comma, then digits and dots. Entries starting with "#" are therefore rejected, so scales
        // cannot target tags. "minecraft:x,1.2.3" passes this check but fails the later float
        // parse.
        ITEM_SCALES = BUILDER.defineList("items", new ArrayList<>(), obj ->
                obj instanceof String s && s.matches("^[a-z0-9_.:]+,[0-9.]+$"));
        // Closing itemScales makes the list's path rendering.itemScales.items.
        BUILDER.pop();

        // ========== 偏移设置 ==========
        BUILDER.comment("Offset settings for item rendering").push("offsets");

        // 箱内物品Y轴偏移
        DEFAULT_GROUND_Y_OFFSET = BUILDER
                .comment("Default additional Y offset for ground chest items (positive = higher, negative = lower). Default 0.0")
                .defineInRange("defaultGroundYOffset", 0.0, -1.0, 1.0);

        GROUND_Y_OFFSETS = BUILDER
                .comment("Per-item ground Y offset. Format: \"item_id,offset\" or \"#tag,offset\". Example: [\"minecraft:diamond,0.1\", \"#minecraft:logs,-0.05\"]")
                .defineList("groundYOffsets", new ArrayList<>(), obj -> obj instanceof String);

        // 墙内物品深度偏移
        DEFAULT_WALL_DEPTH_OFFSET = BUILDER
                .comment("Default additional depth offset for wall chest items (positive = further from wall, negative = closer to wall). Default 0.0")
                .defineInRange("defaultWallDepthOffset", 0.0, -0.2, 0.2);

        WALL_DEPTH_OFFSETS = BUILDER
                .comment("Per-item wall depth offset. Format: \"item_id,offset\" or \"#tag,offset\"")
                .defineList("wallDepthOffsets", new ArrayList<>(), obj -> obj instanceof String);

        // After this pop the builder is back inside "rendering", not at the root. Because
        // "rendering" stays open until the final pop, the gameplay, ui, flip, particle and
        // lootPoint groups all nest under it in the file.
        BUILDER.pop();

        // ========== 玩法设置 ==========
        BUILDER.comment("Gameplay settings").push("gameplay");

        PICKUP_DISTANCE = BUILDER
                .comment("Maximum distance (blocks) from which players can pick up items from loot chests")
                .defineInRange("pickupDistance", 5.0, 1.0, 16.0);

        // Range 20 to 12000 ticks, i.e. 1 second to 10 minutes.
        LOOT_POINT_CHECK_INTERVAL = BUILDER
                .comment("Loot point refresh check interval (ticks). Default 200 = 10 seconds. Points far from any player re-check after this delay.")
                .defineInRange("lootPointCheckInterval", 200, 20, 12000);

        // Range 1200 to 72000 ticks, i.e. 1 minute to 1 hour.
        LOOT_POINT_SAVE_INTERVAL = BUILDER
                .comment("Loot point autosave interval (ticks). Default 6000 = 5 minutes.")
                .defineInRange("lootPointSaveInterval", 6000, 1200, 72000);

        BUILDER.pop();

        // ========== 详细物品信息显示 ==========
        BUILDER.comment("UI settings").push("ui");

        HOVER_NAME_ENABLED = BUILDER
                .comment("Enable hover name display")
                .define("hoverNameEnabled", true);

        // Measured in milliseconds, not ticks like the other intervals.
        HOVER_NAME_REFRESH_INTERVAL = BUILDER
                .comment("Hover name refresh interval (milliseconds)")
                .defineInRange("hoverNameRefreshInterval", 200, 50, 5000);

        BUILDER.pop();

        // ========== 翻转配置 ==========
        BUILDER.comment("Item flip settings (ground chest only)").push("flip");

        // This is only the first of the three checks in isFlipEnabledForStack. With the empty
        // default list nothing flips, even though this switch defaults to true.
        ENABLE_RANDOM_FLIP = BUILDER
                .comment("Enable random flipping (upside-down) for specified items")
                .define("enableRandomFlip", true);

        FLIP_ENABLED_ITEMS = BUILDER
                .comment("List of item IDs or tags that can randomly flip. Use # for tags. Leave empty to disable flipping for all items. Example: [\"minecraft:diamond\", \"#minecraft:planks\"]")
                .defineList("flipEnabledItems", new ArrayList<>(), o -> o instanceof String);

        BUILDER.pop();

        // ========== 粒子效果设置 ==========
        BUILDER.comment("Particle effect settings").push("particle");

        // Off by default. While it is off, getParticleRuleForItem still returns rules for listed
        // items but returns null for all others.
        PARTICLE_EFFECT_ENABLED = BUILDER
                .comment("Enable particle effects on loot chests that contain items")
                .define("particleEffectEnabled", false);

        // Not checked against any registry here; the string is handed unchanged to ParticleRule.
        DEFAULT_PARTICLE_ID = BUILDER
                .comment("Default particle ID used when particleEffectEnabled is true, or as fallback. Example: \"minecraft:end_rod\"")
                .define("defaultParticleId", "minecraft:end_rod");

        PARTICLE_ITEM_LIST = BUILDER
                .comment("List of item-specific particle rules. Format: \"item_id,particle_id,glow\". Example: [\"minecraft:diamond,minecraft:flame,true\", \"#minecraft:planks,minecraft:spore_blossom_air,false\"]")
                .defineList("particleItemList", new ArrayList<>(), o -> o instanceof String);

        // The default of 100 ticks is 5 seconds; the range is 1 to 10 seconds.
        PARTICLE_GENERATION_INTERVAL = BUILDER
                .comment("Interval (ticks) between particle generation checks. Default 100 (5 seconds)")
                .defineInRange("particleGenerationInterval", 100, 20, 200);

        PARTICLE_MIN_COUNT = BUILDER
                .comment("Minimum number of particles to spawn per generation")
                .defineInRange("particleMinCount", 1, 1, 10);

        PARTICLE_MAX_COUNT = BUILDER
                .comment("Maximum number of particles to spawn per generation")
                .defineInRange("particleMaxCount", 2, 1, 10);

        BUILDER.pop();

        // ========== Loot Point 配置 ==========
        BUILDER.comment("Loot Point settings").push("lootPoint");


        ENABLE_LOOT_POINTS = BUILDER
                .comment("Enable virtual loot point system")
                .define("enableLootPoints", true);

        EDITOR_WAND_ITEM = BUILDER
                .comment("Item ID to use as editor wand. Default: minecraft:stick")
                .define("editorWandItem", "minecraft:stick");

        DEFAULT_POINT_INTERVAL = BUILDER
                .comment("Default refresh interval for loot points (ticks)")
                .defineInRange("defaultPointInterval", 24000, 1, 72000);

        // Closes lootPoint. The next pop closes "rendering", which leaves the builder at the root
        // before build.
        BUILDER.pop(); // end lootPoint

        // ========== 结束 ==========
        BUILDER.pop(); // end rendering

        SPEC = BUILDER.build();
    }

    // ========== 注册方法 ==========
    public static void register() {
        // 注册配置文件
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, SPEC, "zendania-common.toml");

        // 初始数据加载
        refreshAll();

        // 监听 Forge 标准配置加载/重载事件（配置文件在模组构造之后才加载）
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ModConfig::onConfigReload);
    }

    /**
     * Registered on the mod event bus by register(). The spec identity check makes events for
     * other mods' configs do nothing here.
     */
    public static void onConfigReload(ModConfigEvent event) {
        if (event.getConfig().getSpec() == SPEC) {
            LOGGER.info("Forge config reload detected, reloading Zombov Looter configuration...");
            refreshAll();
        }
    }

    // 监听原版 /reload 命令
    @Mod.EventBusSubscriber(modid = "zendania", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class VanillaReloadHandler {
        @SubscribeEvent
        public static void onCommand(CommandEvent event) {
            // A null result ends the handler without refreshing.
            ParseResults<CommandSourceStack> parseResults = event.getParseResults();
            if (parseResults == null) return;
            String command = parseResults.getReader().getString();

            // Any command whose text, after trimming, begins with "reload" triggers a refresh. The
            // refresh runs inside the event handler and does not stop or change the command
            // itself.
            if (command.trim().startsWith("reload")) {
                LOGGER.info("Vanilla /reload command detected, reloading Zombov Looter configuration...");
                refreshAll();
            }
        }
    }

    // ========== 私有刷新方法 ==========
    private static void refreshAll() {
        // Reads the private fileConfigs map of ConfigTracker by reflection and calls afterReload
        // on the spec of each entry whose spec is SPEC, so the values are re-read. Any failure,
        // such as a missing field or denied access, is logged as a warning and the map rebuilding
        // below still runs.
        try {
            Field configsField = ConfigTracker.class.getDeclaredField("fileConfigs");
            configsField.setAccessible(true);
            Object configsObj = configsField.get(ConfigTracker.INSTANCE);
            // Guards the cast, so a field of another type leaves the loop unrun.
            if (configsObj instanceof Map) {
                for (Object obj : ((Map<?, ?>) configsObj).values()) {
                    if (obj instanceof net.minecraftforge.fml.config.ModConfig modConfig) {
                        if (modConfig.getSpec() == SPEC) {
                            modConfig.getSpec().afterReload();
                        }
                    }
                }
            }
            LOGGER.info("Forge configuration reloaded from disk.");
        } catch (Exception e) {
            LOGGER.warn("Could not force reload Forge configs (non-critical): {}", e.getMessage());
        }

        // These three run after the spec reload so they parse current values. They write separate
        // maps and do not depend on one another.
        refreshItemScaleMap();
        refreshOffsetCaches();
        refreshParticleRules();
        LOGGER.info("Zombov Looter configuration reloaded successfully.");
    }


    /**
     * Rebuilds the scale map from scratch, so entries removed from the file disappear.
     */
    public static void refreshItemScaleMap() {
        itemScaleMap.clear();
        List<? extends String> list = ITEM_SCALES.get();
        if (list != null) {
            for (String entry : list) {
                // Example: "minecraft:diamond,1.5" stores 1.5, while "minecraft:diamond,2.5" falls
                // outside 0 to 2 and is skipped. A repeated item ID keeps the later entry's value
                // because put overwrites.
                String[] parts = entry.split(",");
                if (parts.length == 2) {
                    try {
                        float scale = Float.parseFloat(parts[1]);
                        if (scale >= 0 && scale <= 2) {
                            itemScaleMap.put(parts[0], scale);
                        }
                    } catch (NumberFormatException e) {
                        // 忽略格式错误
                    }
                }
            }
        }
    }

    /**
     * Clears all three maps before parsing so removed entries do not linger. For a duplicate key,
     * the last entry in its list wins.
     */
    public static void refreshOffsetCaches() {
        // 清空所有缓存
        groundYOffsetCache.clear();
        wallDepthOffsetCache.clear();
        flipEnabledCache.clear();

        // ========== 解析地面偏移 ==========
        for (String entry : GROUND_Y_OFFSETS.get()) {
            // Example: "#minecraft:logs,-0.05" stores key "#minecraft:logs" with -0.05. Parsed
            // values get no range check, unlike the defaults, and an entry with more than one
            // comma is skipped.
            String[] parts = entry.split(",");
            if (parts.length == 2) {
                try {
                    double offset = Double.parseDouble(parts[1]);
                    groundYOffsetCache.put(parts[0], offset);
                } catch (NumberFormatException ignored) {}
            }
        }

        // ========== 解析墙内偏移 ==========
        for (String entry : WALL_DEPTH_OFFSETS.get()) {
            String[] parts = entry.split(",");
            if (parts.length == 2) {
                try {
                    double offset = Double.parseDouble(parts[1]);
                    wallDepthOffsetCache.put(parts[0], offset);
                } catch (NumberFormatException ignored) {}
            }
        }

        // ========== 解析可翻转物品 ==========
        List<? extends String> flipList = FLIP_ENABLED_ITEMS.get();
        for (String entry : flipList) {
            // Entries are stored exactly as written, "#" included. Only the key's presence
            // matters, since the value is always true.
            flipEnabledCache.put(entry, true);
        }
    }

    public static void refreshParticleRules() {
        particleRules.clear();
        // 解析物品特定粒子规则 (格式: "item_id,particle_id,glow")
        for (String entry : PARTICLE_ITEM_LIST.get()) {
            // Example: "minecraft:diamond,minecraft:flame,true" gives glow true. A two-part entry,
            // or any third part other than "true" in any letter case, gives glow false, and parts
            // after the third are ignored.
            String[] parts = entry.split(",");
            if (parts.length >= 2) {
                String key = parts[0];
                String particleId = parts[1];
                boolean glow = parts.length > 2 && Boolean.parseBoolean(parts[2]);
                particleRules.put(key, new ParticleRule(particleId, glow));
            }
        }
    }

    // ========== 公开 API 方法 ==========
    public static float getScale(String itemId) {
        // Returns 1.0 for any ID with no valid entry. Tags are never consulted here.
        return itemScaleMap.getOrDefault(itemId, 1.0f);
    }

    public static double getPickupDistance() {
        return PICKUP_DISTANCE.get();
    }

    public static int getLootPointCheckInterval() { return LOOT_POINT_CHECK_INTERVAL.get(); }
    public static int getLootPointSaveInterval() {
        return LOOT_POINT_SAVE_INTERVAL.get();
    }

    // 获取悬停名相关配置
    public static boolean isHoverNameEnabled() {
        return HOVER_NAME_ENABLED.get();
    }

    public static int getHoverNameRefreshInterval() {
        return HOVER_NAME_REFRESH_INTERVAL.get();
    }

    // ========== 获取物品Y轴偏移（地面） ==========
    // 方块类型物品自动加0.1正向偏移（仅物品，方块本身不受影响）
    public static double getGroundYOffset(ItemStack stack) {
        // Trace: with no matching entry, the default 0.0 and a BlockItem stack, the result is 0.1.
        // A listed "#minecraft:logs,-0.05" on a BlockItem in that tag gives -0.05 + 0.1 = 0.05.
        String matchKey = matchCacheKey(stack, groundYOffsetCache);
        double baseOffset = DEFAULT_GROUND_Y_OFFSET.get();
        if (matchKey != null && groundYOffsetCache.containsKey(matchKey)) {
            baseOffset = groundYOffsetCache.get(matchKey);
        }
        // The 0.1 is added after the lookup, so it applies on top of both listed and default
        // offsets. The item is read via m_41720_, the same call matchCacheKey uses for the
        // registry lookup.
        if (stack.m_41720_() instanceof BlockItem) {
            baseOffset += 0.1;
        }
        return baseOffset;
    }

    // ========== 获取物品深度偏移（墙内） ==========
    // 方块类型物品自动加0.1正向偏移（仅物品，方块本身不受影响）
    public static double getWallDepthOffset(ItemStack stack) {
        // Same lookup order as getGroundYOffset, but it uses the wall map and the default range of
        // -0.2 to 0.2, which the BlockItem bonus can then push past.
        String matchKey = matchCacheKey(stack, wallDepthOffsetCache);
        double baseOffset = DEFAULT_WALL_DEPTH_OFFSET.get();
        if (matchKey != null && wallDepthOffsetCache.containsKey(matchKey)) {
            baseOffset = wallDepthOffsetCache.get(matchKey);
        }
        if (stack.m_41720_() instanceof BlockItem) {
            baseOffset += 0.1;
        }
        return baseOffset;
    }

    // ========== 是否启用随机翻转 ==========
    public static boolean isRandomFlipEnabled() {
        return ENABLE_RANDOM_FLIP.get();
    }

    // ========== 判断指定物品是否可翻转 ==========
    public static boolean isFlipEnabledForStack(ItemStack stack) {
        // Three checks in order: the global switch, a non-empty list, and a key match.
        if (!isRandomFlipEnabled()) return false;
        List<? extends String> allowList = FLIP_ENABLED_ITEMS.get();
        // 列表为空 → 白名单为空 → 所有物品都不翻转
        if (allowList.isEmpty()) {
            // This emptiness check reads the live list, while the match below reads
            // flipEnabledCache as of the last refresh.
            return false;
        }
        // 直接检查缓存（物品ID或标签匹配）
        String matchKey = matchCacheKey(stack, flipEnabledCache);
        return matchKey != null && flipEnabledCache.containsKey(matchKey);
    }

    /**
     * Immutable pair of a particle ID and a glow flag. Listed rules are shared instances from
     * particleRules.
     */
    public static class ParticleRule {
        public final String particleId;
        public final boolean glow;
        public ParticleRule(String particleId, boolean glow) {
            this.particleId = particleId;
            this.glow = glow;
        }
    }

    public static boolean isParticleEffectEnabled() {
        return PARTICLE_EFFECT_ENABLED.get();
    }

    public static int getParticleGenerationInterval() {
        return PARTICLE_GENERATION_INTERVAL.get();
    }

    public static int getParticleMinCount() {
        return PARTICLE_MIN_COUNT.get();
    }

    public static int getParticleMaxCount() {
        return PARTICLE_MAX_COUNT.get();
    }

    /**
     * A listed rule, by item ID or else by tag, wins even when particle effects are switched off.
     */
    public static ParticleRule getParticleRuleForItem(ItemStack stack) {
        String key = matchCacheKey(stack, particleRules);
        if (key != null && particleRules.containsKey(key)) {
            return particleRules.get(key);
        }
        // 如果启用了粒子效果，返回默认粒子
        if (PARTICLE_EFFECT_ENABLED.get()) {
            // Builds a new rule on each call, with glow always false.
            return new ParticleRule(DEFAULT_PARTICLE_ID.get(), false);
        }
        // Callers must handle null, which means no particle for this stack.
        return null;
    }

    // ========== 辅助方法：匹配缓存键（物品ID或标签） ==========
    private static String matchCacheKey(ItemStack stack, Map<String, ?> cache) {
        // 1. 优先直接匹配物品ID
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Returns the key for the given list: the item ID if that ID appears in it, otherwise the
        // first of the stack's tags that appears in it, otherwise null. An item named by ID in one
        // list is still matched by its tag entries in the other lists.
        if (itemId == null) return null;
        // The registry key as a string, which must match the item ID written in the lists, such as
        // "minecraft:diamond" in the config examples.
        String idStr = itemId.toString();

        // 如果该物品ID不在该缓存中，则改为检查标签
        if (!cache.containsKey(idStr)) {
            // 2. 再匹配该物品所属的所有标签（#标签名）
            for (TagKey<Item> tag : stack.m_204131_().toList()) {
                // The lookup key is "#" followed by the string of the tag's f_203868_ value, so
                // list entries must be written in that same form for tags to match.
                String tagStr = "#" + tag.f_203868_().toString();
                // Tags are tried in the order the stack yields them. If two tags both have
                // entries in the list, the first one found decides.
                if (cache.containsKey(tagStr)) {
                    return tagStr;
                }
            }
            // Reached when neither the ID nor any tag is listed, so callers fall back to their
            // defaults.
            return null;
        }

        // Reached only when the ID itself is listed, so tags are never checked for that item.
        return idStr;
    }
}
