// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (plain replacement, not the game's code).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a kind of loot roll requires (Forge lets callers pass extra ones). */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) { this.required = Set.copyOf(required); }

    public Set<LootContextParam<?>> required() { return required; }
}
