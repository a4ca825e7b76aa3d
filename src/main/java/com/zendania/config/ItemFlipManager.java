/*
 * Keeps two tables keyed by item id, one of allowed flip types and one of height offsets, and
 * mirrors each to its own JSON file in the config directory. init must run first to set the file
 * paths; until then load and save do nothing. Every local setter and remover writes both files at
 * once, while updateFromServer replaces both tables in memory without saving. The get-all methods
 * return copies, whereas getFlipMap and getHeightMap expose the live concurrent maps.
 */
package com.zendania.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemFlipManager {
    private static final Logger LOGGER = LogManager.getLogger("ItemFlip");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * ConcurrentHashMap rejects null keys and values, so a null item id, or a server map
     * containing nulls, throws instead of being stored.
     */
    private static final Map<String, List<Integer>> flipMap = new ConcurrentHashMap<>();
    private static final Map<String, Double> heightMap = new ConcurrentHashMap<>();
    private static File flipFile;
    private static File heightFile;

    public static void init() {
        flipFile = FMLPaths.CONFIGDIR.get().resolve("zendania-item-flips.json").toFile();
        heightFile = FMLPaths.CONFIGDIR.get().resolve("zendania-item-heights.json").toFile();
        load();
        LOGGER.info("ItemFlipManager initialized, {} flips, {} heights", flipMap.size(), heightMap.size());
    }

    public static void load() {
        // A missing file leaves the table as it was. A file that parses to null, such as an empty
        // one, does the same, and a parse error is only logged.
        if (flipFile != null && flipFile.exists()) {
            try (FileReader reader = new FileReader(flipFile)) {
                Type type = new TypeToken<Map<String, List<Integer>>>(){}.getType();
                Map<String, List<Integer>> loaded = GSON.fromJson(reader, type);
                // The table is cleared only after a successful parse, so a bad file does not wipe
                // entries already in memory.
                if (loaded != null) { flipMap.clear(); flipMap.putAll(loaded); }
            } catch (Exception e) { LOGGER.error("Failed to load flip config: ", e); }
        }
        if (heightFile != null && heightFile.exists()) {
            try (FileReader reader = new FileReader(heightFile)) {
                Type type = new TypeToken<Map<String, Double>>(){}.getType();
                Map<String, Double> loaded = GSON.fromJson(reader, type);
                if (loaded != null) { heightMap.clear(); heightMap.putAll(loaded); }
            } catch (Exception e) { LOGGER.error("Failed to load height config: ", e); }
        }
    }

    public static void save() {
        if (flipFile != null) {
            // Both files are rewritten on every save, even when only one table changed.
            try (FileWriter writer = new FileWriter(flipFile)) { GSON.toJson(flipMap, writer); }
            catch (Exception e) { LOGGER.error("Failed to save flip config: ", e); }
        }
        if (heightFile != null) {
            try (FileWriter writer = new FileWriter(heightFile)) { GSON.toJson(heightMap, writer); }
            catch (Exception e) { LOGGER.error("Failed to save height config: ", e); }
        }
    }

    public static void setFlip(String itemId, List<Integer> types) {
        List<Integer> valid = new ArrayList<>();
        // Only types 0, 1 and 2 are kept, and duplicates stay. For example, [1, 5, -1, 2] becomes
        // [1, 2], while [7] leaves nothing and removes the item's entry.
        for (int t : types) if (t >= 0 && t <= 2) valid.add(t);
        if (valid.isEmpty()) flipMap.remove(itemId);
        else flipMap.put(itemId, valid);
        save();
    }

    public static void removeFlip(String itemId) { flipMap.remove(itemId); save(); }
    /**
     * Returns null for an item without an entry, and hands back the stored list itself rather than
     * a copy.
     */
    public static List<Integer> getAllowedFlips(String itemId) { return flipMap.get(itemId); }
    public static Map<String, List<Integer>> getAllFlips() { return new HashMap<>(flipMap); }
    public static void setHeight(String itemId, double offset) { heightMap.put(itemId, offset); save(); }
    public static void removeHeight(String itemId) { heightMap.remove(itemId); save(); }
    public static Double getHeight(String itemId) { return heightMap.get(itemId); }
    public static Map<String, Double> getAllHeights() { return new HashMap<>(heightMap); }

    /**
     * A null argument leaves the matching table empty. Nothing is written to disk, so local files
     * keep their own values.
     */
    public static void updateFromServer(Map<String, List<Integer>> flipData, Map<String, Double> heightData) {
        flipMap.clear();
        if (flipData != null) flipMap.putAll(flipData);
        heightMap.clear();
        if (heightData != null) heightMap.putAll(heightData);
    }

    public static Map<String, List<Integer>> getFlipMap() { return flipMap; }
    public static Map<String, Double> getHeightMap() { return heightMap; }
}
