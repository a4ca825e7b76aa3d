/*
 * Holds yaw, pitch and roll for each item id in a concurrent map that is loaded from and saved to
 * one JSON file in the config directory. init sets the file path, loads the file and then raises
 * the initialized flag; before that, load and save return without doing anything. setRotation and
 * removeRotation save the whole map after each change, while updateFromServer only replaces what
 * is in memory. getAll hands out a copy, and getRotationMap the live map.
 */
package com.zendania.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages per-item rotation configuration.
 * Key: item id
 * Value: ItemRotation with yaw, pitch, roll.
 */
public class ItemRotationManager {
    private static final Logger LOGGER = LogManager.getLogger("ItemRotation");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, ItemRotation> rotationMap = new ConcurrentHashMap<>();
    private static File configFile;
    /**
     * Becomes true once init finishes, even when loading failed or no file existed.
     */
    private static boolean initialized = false;

    public static void init() {
        configFile = FMLPaths.CONFIGDIR.get().resolve("zendania-item-rotations.json").toFile();
        load();
        initialized = true;
        LOGGER.info("ItemRotationManager initialized, loaded {} rotation entries", rotationMap.size());
    }

    public static void load() {
        if (configFile == null || !configFile.exists()) {
            return;
        }
        try (FileReader reader = new FileReader(configFile)) {
            Type type = new TypeToken<Map<String, ItemRotation>>(){}.getType();
            // Gson fills each ItemRotation by field name; a field missing from the JSON stays at
            // 0.
            Map<String, ItemRotation> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                rotationMap.clear();
                rotationMap.putAll(loaded);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load item rotation config: ", e);
        }
    }

    public static void save() {
        if (configFile == null) return;
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(rotationMap, writer);
        } catch (Exception e) {
            LOGGER.error("Failed to save item rotation config: ", e);
        }
    }

    public static void setRotation(String itemId, float yaw, float pitch, float roll) {
        // Each call stores a new object instead of changing the old one, so an ItemRotation
        // obtained earlier keeps its previous values.
        rotationMap.put(itemId, new ItemRotation(yaw, pitch, roll));
        save();
    }

    public static void removeRotation(String itemId) {
        rotationMap.remove(itemId);
        save();
    }

    public static ItemRotation getRotation(String itemId) {
        return rotationMap.get(itemId);
    }

    public static Map<String, ItemRotation> getAll() {
        return new HashMap<>(rotationMap);
    }

    /** Replaces all entries with data received from the server. */
    public static void updateFromServer(Map<String, ItemRotation> data) {
        rotationMap.clear();
        // With null data the map ends up empty; nothing is saved.
        if (data != null) rotationMap.putAll(data);
    }

    public static Map<String, ItemRotation> getRotationMap() { return rotationMap; }
    public static boolean isInitialized() { return initialized; }

    public static class ItemRotation {
        public float yaw;
        public float pitch;
        public float roll;

        /**
         * Lets Gson create instances during loading, with all three angles starting at 0.
         */
        public ItemRotation() {}

        public ItemRotation(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        @Override
        public String toString() {
            // Rounds to one decimal place in the default locale; for example, yaw 90 and pitch
            // 12.34 give "yaw=90.0, pitch=12.3, roll=0.0".
            return String.format("yaw=%.1f, pitch=%.1f, roll=%.1f", yaw, pitch, roll);
        }
    }
}
