// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataManager (plain replacement, not the game's code).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The loot tables of a world: read from <world>/datapacks/<pack>/data/<ns>/loot_tables/<path>.json
 * (packs in name order, a later pack's table replaces an earlier one). Constructing it (or reload())
 * also loads the world's item tags (TagKey.loadItemTags). An unknown id gives LootTable.f_79105_.
 */
public class LootDataManager {
    private final Path worldDir;
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager(Path worldDir) {
        this.worldDir = worldDir;
        reload();
    }

    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }

    /** Re-reads the tables and item tags from the world's datapacks. */
    public void reload() {
        tables.clear();
        forEachDataFile(worldDir, "loot_tables", (id, file) -> {
            try (Reader r = Files.newBufferedReader(file)) {
                tables.put(id, LootTable.fromJson(JsonParser.parseReader(r).getAsJsonObject()));
            } catch (Exception e) {
                System.err.println("Couldn't read loot table " + id + " from " + file + ": " + e);
            }
        });
        TagKey.loadItemTags(worldDir);
    }

    /** Calls action(id, file) for each <world>/datapacks/<pack>/data/<ns>/<kind>/<path>.json, packs in name order. */
    public static void forEachDataFile(Path worldDir, String kind, java.util.function.BiConsumer<ResourceLocation, Path> action) {
        Path packs = worldDir.resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> ps = Files.list(packs)) {
            for (Path pack : ps.sorted().toList()) {
                Path data = pack.resolve("data");
                if (!Files.isDirectory(data)) continue;
                List<Path> namespaces;
                try (Stream<Path> ns = Files.list(data)) { namespaces = ns.sorted().toList(); }
                for (Path ns : namespaces) {
                    Path root = ns.resolve(kind);
                    if (!Files.isDirectory(root)) continue;
                    List<Path> files;
                    try (Stream<Path> fs = Files.walk(root)) { files = fs.filter(f -> f.toString().endsWith(".json")).sorted().toList(); }
                    for (Path f : files) {
                        String rel = root.relativize(f).toString().replace('\\', '/');
                        action.accept(new ResourceLocation(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)), f);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Couldn't list datapacks in " + packs + ": " + e);
        }
    }
}
