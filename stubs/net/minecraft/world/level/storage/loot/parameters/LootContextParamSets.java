// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (plain replacement, not the game's code).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    /** EMPTY: requires nothing. */
    public static final LootContextParamSet f_81410_ = new LootContextParamSet(Set.of());
    /** CHEST: requires the origin. */
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_));
}
