// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext (plain replacement, not Forge's code).
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public String getActiveNamespace() { return activeNamespace; }

    /** Host: the loader sets the mod whose code is running (its constructor). */
    public void setActiveNamespace(String modId) { this.activeNamespace = modId; }

    /** Tracks the config in ConfigTracker; the loader loads it from the config dir after mod construction. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        new ModConfig(type, spec, activeNamespace, fileName);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, activeNamespace + "-" + type.extension() + ".toml");
    }
}
