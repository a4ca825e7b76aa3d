// Stand-in for Forge 47's net.minecraftforge.registries.RegistryObject (plain replacement, not Forge's code).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;
    private T value;

    private RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    /** A handle on the entry of that name, filled from the registry once the entry exists. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null && registry.containsKey(name)) value = (T) registry.getValue(name);
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public boolean isPresent() {
        return value != null || registry.containsKey(name);
    }

    public ResourceLocation getId() { return name; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
