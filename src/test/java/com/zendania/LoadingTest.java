package com.zendania;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.zendania.block.LootChestBlock;
import com.zendania.block.WallLootChestBlock;
import com.zendania.config.ModConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void loadingSetsUpRegistriesChannelConfigAndTab() {
        StandInLoader.load();
        assertInstanceOf(LootChestBlock.class, ForgeRegistries.BLOCKS.getValue(id("loot_chest")));
        assertInstanceOf(WallLootChestBlock.class, ForgeRegistries.BLOCKS.getValue(id("wall_loot_chest")));
        assertSame(ZendaNiaMod.LOOT_CHEST_BLOCK.get(), ((BlockItem) ForgeRegistries.ITEMS.getValue(id("loot_chest"))).m_40614_());
        assertSame(ZendaNiaMod.WALL_LOOT_CHEST_BLOCK.get(), ((BlockItem) ForgeRegistries.ITEMS.getValue(id("wall_loot_chest"))).m_40614_());
        assertSame(ZendaNiaMod.LOOT_CHEST_BE.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("loot_chest")));
        assertSame(ZendaNiaMod.WALL_LOOT_CHEST_BE.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("wall_loot_chest")));
        assertSame(ZendaNiaMod.LOOT_CHEST_CONFIG_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(id("loot_chest_config")));

        for (int i = 0; i < 10; i++) {
            int index = i;
            assertThrows(IllegalArgumentException.class, () -> ZendaNiaMod.CHANNEL.registerMessage(index, LoadingTest.class,
                    (m, b) -> {}, b -> null, (m, c) -> {}), "discriminator " + i + " is taken");
        }
        // The first free index takes the same type, so every refusal above came from its index.
        ZendaNiaMod.CHANNEL.registerMessage(10, LoadingTest.class, (m, b) -> {}, b -> null, (m, c) -> {});

        assertSame(ModConfig.SPEC, ConfigTracker.INSTANCE.getConfig("zendania-common.toml").getSpec());
        List<ItemStack> tab = StandInLoader.tabContents.get(CreativeModeTabs.f_256791_);
        assertEquals(List.of(ZendaNiaMod.LOOT_CHEST_ITEM.get(), ZendaNiaMod.WALL_LOOT_CHEST_ITEM.get()),
                tab.stream().map(ItemStack::m_41720_).toList());
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(ZendaNiaMod.MOD_ID, path);
    }
}
