// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey (plain replacement, not the game's code).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootDataManager;

/**
 * A tag name in a registry. Also holds the item tags read from the world's datapacks
 * (<world>/datapacks/<pack>/data/<ns>/tags/items/<path>.json: "values" of item ids, "#tag" references
 * and {"id", "required"} objects; "replace": true drops what earlier packs gave). Host API (plain
 * names): loadItemTags(worldDir), itemTagsOf(itemId), itemTagContains(tag, itemId).
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    private static final Map<ResourceLocation, Set<ResourceLocation>> ITEM_TAGS = new HashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }

    /** Replaces the known item tags with those in the world's datapacks. */
    public static synchronized void loadItemTags(Path worldDir) {
        Map<ResourceLocation, List<String>> raw = new HashMap<>();
        LootDataManager.forEachDataFile(worldDir, "tags/items", (id, file) -> {
            try (Reader r = Files.newBufferedReader(file)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
                if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
                if (o.has("values")) {
                    for (JsonElement v : o.getAsJsonArray("values")) {
                        values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("Couldn't read item tag " + id + " from " + file + ": " + e);
            }
        });
        ITEM_TAGS.clear();
        for (ResourceLocation id : raw.keySet()) ITEM_TAGS.put(id, resolve(id, raw, new HashSet<>()));
    }

    private static Set<ResourceLocation> resolve(ResourceLocation id, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(id)) return out;
        for (String v : raw.getOrDefault(id, List.of())) {
            if (v.startsWith("#")) out.addAll(resolve(new ResourceLocation(v.substring(1)), raw, seen));
            else out.add(new ResourceLocation(v));
        }
        return out;
    }

    /** The item tags that hold the item, ordered by tag id. */
    public static synchronized List<TagKey<Item>> itemTagsOf(ResourceLocation itemId) {
        List<TagKey<Item>> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Set<ResourceLocation>> e : ITEM_TAGS.entrySet()) {
            if (e.getValue().contains(itemId)) out.add(m_203882_(Registries.f_256913_, e.getKey()));
        }
        out.sort(Comparator.comparing((TagKey<Item> t) -> t.f_203868_().toString()));
        return out;
    }

    /** Whether the item tag named by tag holds the item. */
    public static synchronized boolean itemTagContains(TagKey<?> tag, ResourceLocation itemId) {
        return ITEM_TAGS.getOrDefault(tag.f_203868_(), Set.of()).contains(itemId);
    }
}
