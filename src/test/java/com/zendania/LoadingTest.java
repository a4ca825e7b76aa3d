package com.zendania;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void placedChestReachesTheClientCopy() {
        try (TestGame game = new TestGame()) {
            BlockPos pos = new BlockPos(2, 0, 2);
            game.place(pos, new ItemStack(ZendaNiaMod.LOOT_CHEST_ITEM.get()), Direction.UP);
            assertSame(ZendaNiaMod.LOOT_CHEST_BLOCK.get(), game.level().m_8055_(pos).m_60734_());
            assertEquals(new ResourceLocation("zendania", "loot_chest"), ForgeRegistries.ITEMS.getKey(ZendaNiaMod.LOOT_CHEST_ITEM.get()));
            assertTrue(game.run("zendania task progress").get(0).contains("No task"));
        }
    }
}
