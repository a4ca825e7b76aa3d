// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry (plain replacement, not Forge's code).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * Id ↔ value map. A registry may name a vanilla holder class (e.g. Items) that is initialised before
 * the first lookup, so its static entries register themselves first, and may have a factory that
 * creates and registers a plain value for an unknown id (ITEMS, BLOCKS).
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final String vanillaHolder;
    private final Function<ResourceLocation, ? extends V> missing;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean bootstrapped;

    public ForgeRegistry(ResourceLocation name, String vanillaHolder, Function<ResourceLocation, ? extends V> missing) {
        this.name = name;
        this.vanillaHolder = vanillaHolder;
        this.missing = missing;
    }

    private void bootstrap() {
        if (bootstrapped || vanillaHolder == null) return;
        bootstrapped = true;
        try {
            Class.forName(vanillaHolder, true, ForgeRegistry.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // no vanilla holder in this host
        }
    }

    @Override
    public ResourceLocation getRegistryName() { return name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        V old = byKey.get(key);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        ResourceLocation oldKey = byValue.get(value);
        if (oldKey != null && !oldKey.equals(key)) throw new IllegalStateException("Value registered twice in " + name + ": " + oldKey + " and " + key);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        bootstrap();
        return byKey.containsKey(key);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        bootstrap();
        V v = byKey.get(key);
        if (v == null && missing != null && key != null) {
            v = missing.apply(key);
            register(key, v);
        }
        return v;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        bootstrap();
        return byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        bootstrap();
        return Set.copyOf(byKey.keySet());
    }

    @Override
    public synchronized Collection<V> getValues() {
        bootstrap();
        return java.util.List.copyOf(byKey.values());
    }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
