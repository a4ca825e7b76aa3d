// Stand-in for Forge 47's net.minecraftforge.registries.RegisterEvent (plain replacement, not Forge's code).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event the loader posts once per registry; DeferredRegisters add their entries on it. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getForgeRegistry() { return registry; }
}
