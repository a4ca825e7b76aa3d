// Stand-in for Forge 47's net.minecraftforge.fml.ModList (plain replacement, not Forge's code).
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.StandInLoader;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return StandInLoader.loadedMods.contains(modId);
    }
}
