// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTabs (plain replacement, not the game's code).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256788_ = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> f_256791_ = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> f_256968_ = key("ingredients");

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name));
    }

    /** Host API (not the game's): every tab key above, for posting BuildCreativeModeTabContentsEvent per tab. */
    public static List<ResourceKey<CreativeModeTab>> tabKeys() { return List.of(f_256788_, f_256791_, f_256797_, f_256968_); }
}
