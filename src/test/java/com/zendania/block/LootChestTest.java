package com.zendania.block;

import static com.zendania.ZendaNiaMod.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zendania.TestGame;
import com.zendania.config.ItemFlipManager;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LootChestTest {
    static final BlockPos P = new BlockPos(2, 0, 2);
    static final String POOL = "{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:%s\",\"functions\":[{\"function\":\"minecraft:set_count\",\"count\":%d}]}]}";

    static String table(String item, int n, String item2, int n2) {
        return "{\"pools\":[" + POOL.formatted(item, n) + (item2 == null ? "" : "," + POOL.formatted(item2, n2)) + "]}";
    }

    static ItemStack item(ItemLike item, String beTag) throws Exception {
        ItemStack s = new ItemStack(item);
        if (beTag != null) s.m_41784_().m_128365_("BlockEntityTag", TagParser.m_129359_(beTag));
        return s;
    }

    /** Places a ground chest at P with the given BlockEntityTag and returns its block entity. */
    static LootChestBlockEntity chest(TestGame g, String beTag) throws Exception {
        g.place(P, item(LOOT_CHEST_ITEM.get(), beTag), Direction.UP);
        return (LootChestBlockEntity) g.level().m_7702_(P);
    }

    static final Item DIAMOND = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:diamond"));

    /** A one-time chest as a world would hold it: set without a player, configured from its tag. */
    static BlockEntity world(ServerLevel l, int x, int z, Block b) throws Exception {
        BlockPos p = new BlockPos(x, 0, z);
        l.m_7731_(p, b.m_49966_(), 3);
        l.m_7702_(p).m_142466_(TagParser.m_129359_("{LootTable:\"test:chests/a\",OneTime:1b}"));
        return l.m_7702_(p);
    }

    static int count(Container c) {
        return c.m_8020_(0).m_41613_() + c.m_8020_(1).m_41613_();
    }

    @Test
    void placingTakesFluidFaceAndItemTag() throws Exception {
        try (TestGame g = new TestGame()) {
            ServerLevel l = g.level();
            chest(g, null);
            assertFalse(l.m_8055_(P).m_61143_(LootChestBlock.WATERLOGGED));
            BlockPos wet = new BlockPos(4, 0, 2);
            l.m_7731_(wet, Blocks.f_49990_.m_49966_(), 3);
            g.place(wet, item(LOOT_CHEST_ITEM.get(), "{LootTable:\"test:chests/a\",OneTime:1b}"), Direction.UP);
            assertTrue(l.m_8055_(wet).m_61143_(LootChestBlock.WATERLOGGED));
            LootChestBlockEntity c = (LootChestBlockEntity) l.m_7702_(wet);
            assertEquals("test:chests/a", c.getLootTable());
            assertTrue(c.isOneTime() && c.isPlacedByPlayer());

            BlockPos w = new BlockPos(6, 0, 6);
            l.m_7731_(w.m_121945_(Direction.SOUTH), Blocks.f_50069_.m_49966_(), 3);
            g.place(w, new ItemStack(WALL_LOOT_CHEST_ITEM.get()), Direction.NORTH);
            assertEquals(Direction.SOUTH, l.m_8055_(w).m_61143_(WallLootChestBlock.FACING));
            assertTrue(l.m_7702_(w) instanceof WallLootChestBlockEntity);
            g.place(w.m_7918_(3, 0, 0), new ItemStack(WALL_LOOT_CHEST_ITEM.get()), Direction.UP);
            assertTrue(l.m_8055_(w.m_7918_(3, 0, 0)).m_60795_(), "no wall chest on a floor");
        }
    }

    @Test
    void randomTickRefillsOnceTheIntervalHasPassed() throws Exception {
        ItemFlipManager.getFlipMap().put("minecraft:diamond", List.of(2));
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/a.json", table("diamond", 5, "emerald", 3));
            LootChestBlockEntity c = chest(g, "{LootTable:\"test:chests/a\",RefreshInterval:100}");
            ServerLevel l = g.level();
            l.randomTickSpeed = 20000;
            for (int i = 0; i < 20 && c.m_7983_(); i++) g.tick(1);
            assertEquals(8, count(c));
            assertEquals(2, c.getRenderData().size());
            for (var u : c.getRenderData()) {
                ItemStack s = c.m_8020_(u.slotIndex);
                assertEquals(s.m_41613_(), u.amount);
                assertTrue(ItemStack.m_41656_(s, u.stack));
                assertEquals(s.m_150930_(DIAMOND) ? 2 : 0, u.flipType);
                assertTrue(Math.abs(u.offsetX) <= 0.4 && Math.abs(u.offsetZ) <= 0.4 && u.rotationYaw >= 0 && u.rotationYaw < 360);
            }
            c.m_6211_();
            g.tick(99);
            assertTrue(c.m_7983_(), "not before the interval");
            for (int i = 0; i < 20 && c.m_7983_(); i++) g.tick(1);
            assertEquals(8, count(c));
            c.m_6211_();
            l.setDayTime(l.m_46468_() - 150);
            l.randomTick(P);
            assertEquals(8, count(c), "a backward jump counts too");
        } finally {
            ItemFlipManager.getFlipMap().remove("minecraft:diamond");
        }
    }

    @Test
    void glowingStackLightsTheChestAndKeepsItsEntity() throws Exception {
        try (AutoCloseable cfg = TestGame.config("particleItemList", "[\"minecraft:glowstone_dust,minecraft:glow,true\"]");
                TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/g.json", table("glowstone_dust", 4, null, 0));
            LootChestBlockEntity c = chest(g, "{LootTable:\"test:chests/g\"}");
            g.level().randomTick(P);
            BlockState s = g.level().m_8055_(P);
            assertEquals(2, s.m_61143_(LootChestBlock.LIGHT_LEVEL));
            assertEquals(2, s.m_60791_());
            assertSame(c, g.level().m_7702_(P));
            assertEquals(4, count(c));
            c.m_6211_();
            assertEquals(0, g.level().m_8055_(P).m_61143_(LootChestBlock.LIGHT_LEVEL));
        }
    }

    @Test
    void oneTimeChestRefillsOnceAndGoesWhenEmpty() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/a.json", table("diamond", 5, null, 0));
            ServerLevel l = g.level();
            LootChestBlockEntity c = chest(g, "{LootTable:\"test:chests/a\",OneTime:1b}");
            l.randomTick(P);
            assertTrue(c.hasRefreshed());
            c.m_7407_(c.m_8020_(0).m_41619_() ? 1 : 0, 1);
            l.setDayTime(100000);
            l.randomTick(P);
            assertEquals(4, count(c), "no second roll");
            IItemHandler cap = c.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElseThrow();
            for (int i = 0; i < 2; i++) assertSame(c.m_8020_(i), cap.getStackInSlot(i));
            c.takeAllItems(g.player);
            assertEquals(4, g.player.m_150109_().f_35974_.stream().filter(i -> i.m_150930_(DIAMOND)).mapToInt(ItemStack::m_41613_).sum());
            assertTrue(l.m_8055_(P).m_60795_());

            LootChestBlockEntity none = chest(g, "{LootTable:\"test:chests/missing\",OneTime:1b}");
            l.randomTick(P);
            assertTrue(l.m_8055_(P).m_60795_(), "an empty roll removes it at once");
            assertTrue(none.m_58901_());

            g.datapack("loot_tables/chests/b.json", table("diamond", 2, "emerald", 2));
            LootChestBlockEntity two = chest(g, "{LootTable:\"test:chests/b\",OneTime:1b}");
            l.randomTick(P);
            List<LootChestBlockEntity.ItemRenderData> units = two.getRenderData();
            int first = units.get(0).slotIndex;
            for (int i = 0; i < units.size(); i++) if (units.get(i).slotIndex == first) two.pickupItemVisual(i, g.player);
            assertSame(two, l.m_7702_(P), "one emptied slot keeps a chest that still holds items");
            for (int i = 0; i < units.size(); i++) two.pickupItemVisual(i, g.player);
            assertTrue(l.m_8055_(P).m_60795_(), "the last pickup removes it");
        }
    }

    @Test
    void wallPickupNeedsTheShownItemAndKeepsTheChestTillEmpty() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/a.json", table("diamond", 2, "emerald", 2));
            ServerLevel l = g.level();
            LootChestBlockEntity c = chest(g, "{LootTable:\"test:chests/a\"}");
            WallLootChestBlockEntity w = (WallLootChestBlockEntity) world(l, 6, 6, WALL_LOOT_CHEST_BLOCK.get());
            l.randomTick(P);
            l.randomTick(w.m_58899_());
            int cs = c.getRenderData().get(0).slotIndex, ws = w.getRenderData().get(0).slotIndex;
            ItemStack old = c.m_8016_(cs), wallOld = w.m_8016_(ws);
            c.m_6836_(cs, new ItemStack(LOOT_CHEST_ITEM.get(), 2));
            w.m_6836_(ws, new ItemStack(LOOT_CHEST_ITEM.get(), 2));
            assertFalse(c.pickupItemVisual(0, g.player), "a slot refilled with another item keeps its unit");
            assertFalse(w.pickupItemVisual(0, g.player));
            assertEquals(List.of(2, 2), List.of(c.m_8020_(cs).m_41613_(), w.m_8020_(ws).m_41613_()));
            w.m_6836_(ws, wallOld);
            assertSame(w.m_8020_(0), w.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).resolve().orElseThrow().getStackInSlot(0));
            assertTrue(w.pickupItemVisual(0, g.player));
            assertSame(w, l.m_7702_(w.m_58899_()), "one emptied slot keeps a one-time wall chest that still holds items");
            assertTrue(w.pickupItemVisual(1, g.player));
            assertTrue(l.m_8055_(w.m_58899_()).m_60795_());
        }
    }

    @Test
    void removingDropsItemsAndOnlyEmptyReusableChestsAreReplaceable() throws Exception {
        try (TestGame g = new TestGame()) {
            ServerLevel l = g.level();
            LootChestBlockEntity c = chest(g, null);
            c.m_6836_(1, new ItemStack(DIAMOND, 7));
            l.m_7731_(P.m_121945_(Direction.SOUTH), Blocks.f_50069_.m_49966_(), 3);
            ItemStack wall = new ItemStack(WALL_LOOT_CHEST_ITEM.get());
            g.place(P, wall, Direction.NORTH);
            assertSame(c, l.m_7702_(P), "a filled chest is kept");
            BlockState s = l.m_8055_(P);
            assertTrue(s.m_60734_().m_5880_(s, g.player, l, P) > 0 && s.m_60734_().canHarvestBlock(s, l, P, g.player));
            g.player.setGameMode(GameType.SURVIVAL);
            assertEquals(-1.0F, s.m_60734_().m_5880_(s, g.player, l, P));
            assertFalse(s.m_60734_().canHarvestBlock(s, l, P, g.player));
            l.m_7471_(P, false);
            assertEquals(7, l.getEntities().stream().filter(e -> e instanceof ItemEntity)
                    .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum());

            chest(g, "{LootTable:\"x:y\",OneTime:1b}");
            g.place(P, wall, Direction.NORTH);
            assertSame(LOOT_CHEST_BLOCK.get(), l.m_8055_(P).m_60734_(), "a one-time chest is kept");
            l.m_7471_(P, false);
            chest(g, null);
            g.place(P, wall, Direction.NORTH);
            assertSame(WALL_LOOT_CHEST_BLOCK.get(), l.m_8055_(P).m_60734_(), "an empty reusable chest is replaced");
            g.place(P.m_7494_(), new ItemStack(LOOT_CHEST_ITEM.get()), Direction.UP);
            assertSame(LOOT_CHEST_BLOCK.get(), l.m_8055_(P).m_60734_(), "clicking the chest itself replaces it");
        }
    }

    @Test
    void savedChestLoadsBackAndReachesTheClient() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/a.json", table("diamond", 5, "emerald", 3));
            LootChestBlockEntity c = chest(g, "{LootTable:\"test:chests/a\",RefreshInterval:50,OneTime:1b}");
            g.level().randomTick(P);
            var client = (LootChestBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(P);
            assertNotSame(c, client);
            assertEquals(c.m_187482_(), client.m_187482_());
            c.getRenderData().get(1).active = false;
            CompoundTag tag = TagParser.m_129359_(c.m_187482_().toString());
            LootChestBlockEntity back = new LootChestBlockEntity(P, c.m_58900_());
            back.m_142466_(tag);
            assertEquals(List.of(tag, "test:chests/a", 50, true, true, true),
                    List.of(back.m_187482_(), back.getLootTable(), back.getRefreshInterval(), back.isOneTime(), back.hasRefreshed(), back.isPlacedByPlayer()));
            assertFalse(back.getRenderData().get(1).active);
            tag.m_128469_("RenderData").m_128469_("1").m_128473_("Active");
            back.m_142466_(tag);
            assertTrue(back.getRenderData().get(1).active, "Active missing reads as active");
        }
    }

    @Test
    void worldChestsWaitForANearbyPlayerAndGoWithTheirChunk() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/chests/a.json", table("diamond", 5, null, 0));
            ServerLevel l = g.level();
            l.randomTickSpeed = 0;
            Container c = (Container) world(l, 60, 60, LOOT_CHEST_BLOCK.get()), wall = (Container) world(l, 61, 60, WALL_LOOT_CHEST_BLOCK.get());
            Container gone = (Container) world(l, -60, -60, LOOT_CHEST_BLOCK.get());
            g.place(new BlockPos(62, 0, 60), item(LOOT_CHEST_ITEM.get(), "{LootTable:\"test:chests/a\",OneTime:1b}"), Direction.UP);
            Container placed = (Container) l.m_7702_(new BlockPos(62, 0, 60));
            l.unloadChunkAndPost(3, 3);
            l.loadChunkAndPost(3, 3);
            l.loadChunkAndPost(-4, -4);
            l.unloadChunkAndPost(-4, -4);
            l.loadChunk(-4, -4);
            g.tick(40);
            assertTrue(c.m_7983_(), "no player within 32");
            g.player.m_6034_(60, 0, 35);
            g.tick(18);
            assertTrue(c.m_7983_(), "checked every 20 ticks");
            g.tick(1);
            assertEquals(List.of(5, 5, 0), List.of(count(c), count(wall), count(placed)));
            c.m_6211_();
            l.unloadChunkAndPost(3, 3);
            l.loadChunkAndPost(3, 3);
            g.tick(40);
            assertTrue(c.m_7983_(), "generates once");
            g.player.m_6034_(-60, 0, -40);
            g.tick(40);
            assertTrue(gone.m_7983_(), "unloading drops the entry");
        }
    }

    @Test
    void stoppingTheServerClearsTheQueue() throws Exception {
        TestGame first = new TestGame();
        Container c;
        try (first) {
            first.datapack("loot_tables/chests/a.json", table("diamond", 5, null, 0));
            c = (Container) world(first.level(), 60, 60, LOOT_CHEST_BLOCK.get());
            first.level().loadChunkAndPost(3, 3);
        }
        first.player.m_6034_(60, 0, 50);
        try (TestGame g = new TestGame()) {
            g.tick(20);
        }
        assertTrue(c.m_7983_());
    }
}
