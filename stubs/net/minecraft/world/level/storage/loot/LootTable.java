// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootTable (plain replacement, not the game's code).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A loot table in a plain subset of the vanilla JSON format: "pools", each with "rolls" (a number or
 * {min,max}) and "entries" of type minecraft:item ("name") or minecraft:empty, with "weight" (default 1)
 * and "functions" of which minecraft:set_count ("count" number or {min,max}, "add") is applied.
 */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());
    private final List<Pool> pools;

    private record Range(int min, int max) {
        int roll(Random r) { return max <= min ? min : min + r.nextInt(max - min + 1); }
    }
    private record Entry(ResourceLocation item, int weight, List<Range> counts, List<Boolean> adds) {}
    private record Pool(Range rolls, List<Entry> entries) {}

    private LootTable(List<Pool> pools) { this.pools = pools; }

    /** Reads a table from its JSON (see the class comment). */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pe : json.getAsJsonArray("pools")) {
                JsonObject p = pe.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                if (p.has("entries")) {
                    for (JsonElement ee : p.getAsJsonArray("entries")) {
                        JsonObject e = ee.getAsJsonObject();
                        String type = e.has("type") ? e.get("type").getAsString() : "minecraft:item";
                        ResourceLocation item = type.endsWith("item") ? new ResourceLocation(e.get("name").getAsString()) : null;
                        List<Range> counts = new ArrayList<>();
                        List<Boolean> adds = new ArrayList<>();
                        if (e.has("functions")) {
                            for (JsonElement fe : e.getAsJsonArray("functions")) {
                                JsonObject f = fe.getAsJsonObject();
                                if (f.get("function").getAsString().endsWith("set_count")) {
                                    counts.add(range(f.get("count")));
                                    adds.add(f.has("add") && f.get("add").getAsBoolean());
                                }
                            }
                        }
                        entries.add(new Entry(item, e.has("weight") ? e.get("weight").getAsInt() : 1, counts, adds));
                    }
                }
                pools.add(new Pool(p.has("rolls") ? range(p.get("rolls")) : new Range(1, 1), entries));
            }
        }
        return new LootTable(pools);
    }

    private static Range range(JsonElement e) {
        if (e.isJsonPrimitive()) { int v = (int) Math.floor(e.getAsDouble()); return new Range(v, v); }
        JsonObject o = e.getAsJsonObject();
        if (o.has("value")) { int v = (int) Math.floor(o.get("value").getAsDouble()); return new Range(v, v); }
        return new Range((int) Math.floor(o.get("min").getAsDouble()), (int) Math.floor(o.get("max").getAsDouble()));
    }

    private List<ItemStack> roll(Random random) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int total = 0;
            for (Entry e : pool.entries) total += Math.max(0, e.weight);
            int rolls = pool.rolls.roll(random);
            for (int i = 0; i < rolls && total > 0; i++) {
                int pick = random.nextInt(total);
                for (Entry e : pool.entries) {
                    pick -= Math.max(0, e.weight);
                    if (pick < 0) {
                        if (e.item != null) addStack(out, e, random);
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static void addStack(List<ItemStack> out, Entry e, Random random) {
        int count = 1;
        for (int i = 0; i < e.counts.size(); i++) {
            int c = e.counts.get(i).roll(random);
            count = e.adds.get(i) ? count + c : c;
        }
        if (count <= 0) return;
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(e.item), count);
        int max = Math.max(1, stack.m_41741_());
        while (stack.m_41613_() > max) out.add(stack.m_41620_(max));
        if (!stack.m_41619_()) out.add(stack);
    }

    private static Random random(LootParams params, long seed) {
        return new Random(seed != 0 ? seed : params.m_287258_().f_46441_.m_188505_());
    }

    /** Rolls the table once, with the level's random. */
    public List<ItemStack> m_287195_(LootParams params) { return roll(random(params, 0)); }

    /**
     * Rolls the table and puts the stacks into random empty slots of the container; while there are
     * more empty slots than stacks, a random stack of more than one item is split in two first.
     * Stacks beyond the empty slots are lost.
     */
    public void m_287188_(Container container, LootParams params, long seed) {
        Random random = random(params, seed);
        List<ItemStack> stacks = roll(random);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) slots.add(i);
        Collections.shuffle(slots, random);
        while (stacks.size() < slots.size()) {
            List<ItemStack> splittable = stacks.stream().filter(s -> s.m_41613_() > 1).toList();
            if (splittable.isEmpty()) break;
            ItemStack s = splittable.get(random.nextInt(splittable.size()));
            stacks.add(s.m_41620_(1 + random.nextInt(s.m_41613_() / 2)));
        }
        Collections.shuffle(stacks, random);
        for (int i = 0; i < stacks.size() && i < slots.size(); i++) container.m_6836_(slots.get(i), stacks.get(i));
    }
}
