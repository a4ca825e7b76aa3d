/*
 * Checks the mod's common TOML config and the JSON item render files. It covers defaults written
 * into an emptied file, edited values read back, out-of-range values falling back, caches rebuilt
 * on reload, matching by item id before tags, and the wand, point-interval and enable settings
 * seen in play. withConfig sets keys through TestGame.config and restores the file when closed, so
 * each body sees only its own values. Tests that touch the rotation and flip files snapshot the
 * files and the managers' maps first and restore both in finally.
 */
package com.zendania.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.zendania.TestGame;
import com.zendania.ZendaNiaMod;
import com.zendania.point.LootPoint;
import com.zendania.point.LootPointEditor;
import com.zendania.point.LootPointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ConfigTest {
    /**
     * Lets test bodies throw checked exceptions, which Runnable would not allow.
     */
    interface Body { void run() throws Exception; }

    static net.minecraftforge.fml.config.ModConfig cfg() {
        StandInLoader.load();
        return ConfigTracker.INSTANCE.getConfig("zendania-common.toml");
    }

    /** Runs body with keys of the TOML file set (pairs key, value), then restores the file. */
    static void withConfig(Body body, String... kv) throws Exception {
        // try-with-resources restores the file even when the body throws, so a failed assertion
        // cannot leave edited values for the next test.
        try (AutoCloseable restore = TestGame.config(kv)) {
            body.run();
        }
    }

    static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    @Test
    void tomlFileHasDefaultsAndEditedValuesAreReadOutOfRangeFallsBack() throws Exception {
        // Emptying the file and reloading it makes the host write every default back, including
        // section headers and range comments.
        withConfig(() -> {
            Files.writeString(cfg().getFullPath(), "");
            cfg().reloadFromDisk();
            String toml = Files.readString(cfg().getFullPath());
            for (String line : List.of("[rendering.offsets]", "[rendering.lootPoint]", "pickupDistance = 5.0", "#Range: 1 ~ 72000",
                    "editorWandItem = \"minecraft:stick\"", "defaultPointInterval = 24000", "particleItemList = []"))
                assertTrue(toml.contains(line), line);
        });
        // lootPointCheckInterval 5 is out of range, so the getter returns the default 200 and the
        // file is rewritten with 200. pickupDistance 8.0 is in range and read as set, and a ground
        // offset of 3.0 yields 0.0 for a diamond.
        withConfig(() -> {
            assertEquals(8.0, ModConfig.getPickupDistance());
            assertEquals(200, ModConfig.getLootPointCheckInterval());
            assertEquals(0.0, ModConfig.getGroundYOffset(stack("minecraft:diamond")));
            assertTrue(Files.readString(cfg().getFullPath()).contains("lootPointCheckInterval = 200"));
        }, "pickupDistance", "8.0", "lootPointCheckInterval", "5", "defaultGroundYOffset", "3.0");
        // A list edited before start is read once the host loads the file.
        withConfig(() -> {
            // Setting the value, calling afterReload and posting ModConfigEvent.Loading on the mod
            // bus reproduce the host's load sequence, after which getScale reads 1.5.
            cfg().getConfigData().set(List.of("rendering", "itemScales", "items"), List.of("minecraft:diamond,1.5"));
            cfg().getSpec().afterReload();
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(cfg()));
            assertEquals(1.5f, ModConfig.getScale("minecraft:diamond"));
        });
    }

    /**
     * Tag test:a holds gold, and test:b holds gold, iron and the loot chest item. A lookup takes
     * an id entry first and otherwise the first listed tag that contains the item.
     */
    @Test
    void reloadRebuildsCachesAndMatchesByIdThenFirstTag() throws Exception {
        try (TestGame game = new TestGame()) {
            game.datapack("tags/items/a.json", "{\"values\":[\"minecraft:gold_ingot\"]}");
            game.datapack("tags/items/b.json", "{\"values\":[\"minecraft:gold_ingot\",\"minecraft:iron_ingot\",\"zendania:loot_chest\"]}");
            withConfig(() -> {
                assertEquals(1.5f, ModConfig.getScale("minecraft:diamond"));
                assertEquals(1.0f, ModConfig.getScale("minecraft:emerald"));
                // The diamond has an id entry in groundYOffsets, so its 0.2 applies. Iron has none
                // and takes 0.3 from #test:b.
                assertEquals(0.2, ModConfig.getGroundYOffset(stack("minecraft:diamond")));
                assertEquals(0.3, ModConfig.getGroundYOffset(stack("minecraft:iron_ingot")));
                assertTrue(ModConfig.getParticleRuleForItem(stack("minecraft:iron_ingot")).glow);
                assertEquals("minecraft:flame", ModConfig.getParticleRuleForItem(stack("minecraft:iron_ingot")).particleId);
                // gold: in each list its first tag listed there decides
                assertEquals(0.05, ModConfig.getWallDepthOffset(stack("minecraft:gold_ingot")));
                assertEquals(0.3, ModConfig.getGroundYOffset(stack("minecraft:gold_ingot")));
                assertEquals("minecraft:flame", ModConfig.getParticleRuleForItem(stack("minecraft:gold_ingot")).particleId);
                // the chest is named by id in the flip list only, so its #test:b offset still holds; block items +0.1
                ItemStack chest = new ItemStack(ZendaNiaMod.LOOT_CHEST_ITEM.get());
                assertTrue(ModConfig.isFlipEnabledForStack(chest));
                assertFalse(ModConfig.isFlipEnabledForStack(stack("minecraft:iron_ingot")));
                // 0.3 from #test:b plus 0.1 for a block item gives 0.4. The delta absorbs
                // floating-point rounding in that sum.
                assertEquals(0.4, ModConfig.getGroundYOffset(chest), 1e-9);
            }, "items", "[\"minecraft:diamond,1.5\", \"minecraft:emerald,2.5\"]",
               "groundYOffsets", "[\"#test:b,0.3\", \"minecraft:diamond,0.2\"]", "wallDepthOffsets", "[\"#test:a,0.05\"]",
               "flipEnabledItems", "[\"zendania:loot_chest\"]", "particleItemList", "[\"#test:b,minecraft:flame,true\"]");
            // The file changes in memory without a Reloading event; a typed /reload rebuilds the caches.
            cfg().getConfigData().set(List.of("rendering", "itemScales", "items"), List.of("minecraft:diamond,0.5"));
            try {
                // After withConfig restored the file, the cache holds 1.0. The in-memory 0.5 is
                // ignored until /reload rebuilds the caches.
                assertEquals(1.0f, ModConfig.getScale("minecraft:diamond"));
                game.run("/reload");
                assertEquals(0.5f, ModConfig.getScale("minecraft:diamond"));
            } finally {
                // Reloading from disk drops the in-memory 0.5 edit so it cannot reach later tests.
                cfg().reloadFromDisk();
            }
        }
    }

    /**
     * A flip set keeps duplicates and order, written as [0,2,2], and rotations are written with
     * each axis under its own name. Clearing the rotation map and calling init reloads it from the
     * file. load() on an emptied or deleted file keeps the maps already in memory.
     */
    @Test
    void rotationAndFlipFilesAreWrittenOnChangeAndLoaded() throws Exception {
        Path rot = FMLPaths.CONFIGDIR.get().resolve("zendania-item-rotations.json"), flip = rot.resolveSibling("zendania-item-flips.json");
        Map<Path, byte[]> files = new HashMap<>();
        // A null value marks a file that did not exist, so finally deletes it rather than writing
        // bytes back.
        for (Path f : List.of(rot, flip, rot.resolveSibling("zendania-item-heights.json"))) files.put(f, Files.exists(f) ? Files.readAllBytes(f) : null);
        var rotations = ItemRotationManager.getAll();
        var flips = ItemFlipManager.getAllFlips();
        var heights = ItemFlipManager.getAllHeights();
        try (TestGame game = new TestGame()) {
            game.run("zendania flip set minecraft:diamond 0 2 2");
            game.run("zendania rotation set minecraft:diamond 10 20 30");
            assertEquals("[0,2,2]", JsonParser.parseString(Files.readString(flip)).getAsJsonObject().get("minecraft:diamond").toString());
            assertEquals(20, JsonParser.parseString(Files.readString(rot)).getAsJsonObject().getAsJsonObject("minecraft:diamond").get("pitch").getAsInt());
            ItemRotationManager.updateFromServer(null);
            ItemRotationManager.init();
            assertEquals(30f, ItemRotationManager.getRotation("minecraft:diamond").roll);
            Files.writeString(rot, "");
            Files.delete(flip);
            ItemRotationManager.load();
            ItemFlipManager.load();
            assertNotNull(ItemRotationManager.getRotation("minecraft:diamond"));
            assertEquals(List.of(0, 2, 2), ItemFlipManager.getAllowedFlips("minecraft:diamond"));
        } finally {
            ItemRotationManager.updateFromServer(rotations);
            ItemFlipManager.updateFromServer(flips, heights);
            for (var e : files.entrySet()) if (e.getValue() == null) Files.deleteIfExists(e.getKey()); else Files.write(e.getKey(), e.getValue());
        }
    }

    /**
     * With the wand set to blaze_rod, pressing B while holding a stick leaves editor mode off, and
     * holding the blaze rod turns it on. finally resets the editor's static state.
     */
    @Test
    void editorWandItemIsConfigured() throws Exception {
        withConfig(() -> {
            try (TestGame game = new TestGame()) {
                Minecraft mc = Minecraft.m_91087_();
                mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack("minecraft:stick"));
                mc.pressKey(GLFW.GLFW_KEY_B, GLFW.GLFW_PRESS);
                assertFalse(LootPointEditor.isEditorMode());
                mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack("minecraft:blaze_rod"));
                mc.pressKey(GLFW.GLFW_KEY_B, GLFW.GLFW_PRESS);
                assertTrue(LootPointEditor.isEditorMode());
            } finally {
                LootPointEditor.reset();
            }
        }, "editorWandItem", "\"minecraft:blaze_rod\"");
    }

    /**
     * B with the default wand, a stick, enters editor mode, and P adds a point, which takes its
     * interval of 1234 from defaultPointInterval.
     */
    @Test
    void newPointGetsDefaultPointInterval() throws Exception {
        withConfig(() -> {
            try (TestGame game = new TestGame()) {
                Minecraft mc = Minecraft.m_91087_();
                mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack("minecraft:stick"));
                mc.pressKey(GLFW.GLFW_KEY_B, GLFW.GLFW_PRESS);
                mc.pressKey(GLFW.GLFW_KEY_P, GLFW.GLFW_PRESS);
                assertEquals(List.of(1234), LootPointManager.getPoints(game.level()).stream().map(p -> p.interval).toList());
            } finally {
                LootPointEditor.reset();
            }
        }, "defaultPointInterval", "1234");
    }

    @Test
    void disabledLootPointsDoNotRefresh() throws Exception {
        try (TestGame game = new TestGame()) {
            game.datapack("loot_tables/p.json", "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond\"}]}]}");
            game.tick(1);
            // With an interval of 1, an enabled tick would regenerate the point, so an unchanged
            // lastGenerated over three ticks shows that enableLootPoints false held it back.
            LootPoint p = LootPointManager.addPoint(game.level(), 1.5, 1, 1.5, new ResourceLocation("test:p"), 1, false);
            long created = p.lastGenerated;
            withConfig(() -> game.tick(3), "enableLootPoints", "false");
            assertEquals(created, LootPointManager.getPoint(game.level(), p.id).lastGenerated);
            // Once withConfig has restored the file, a single tick regenerates the point.
            game.tick(1);
            assertTrue(LootPointManager.getPoint(game.level(), p.id).lastGenerated > created);
        }
    }
}
