/*
 * Tests server-side loot points driven by packets over `ZendaNiaMod.CHANNEL`. Add, update and
 * remove packets take effect only for a creative player; each accepted change is written to
 * `data/zendania/loot_points.json` under the world root and mirrored into `ClientLootPointCache`.
 * Further tests cover spawning on the due tick and replacing a point's previous item, pausing
 * while disabled, and putting back a point with no nearby player at growing delays. They also
 * check reload on the first tick after an unload or shutdown event and the send at login that
 * skips a malformed entry.
 */
package com.zendania.point;

import static org.junit.jupiter.api.Assertions.*;

import com.zendania.TestGame;
import com.zendania.ZendaNiaMod;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LootPointTest {
    /**
     * The table `game()` writes as `loot_tables/p.json`.
     */
    static final ResourceLocation TABLE = new ResourceLocation("test:p");

    static TestGame game() {
        TestGame g = new TestGame();
        // Two pools, apple then stick; the spawning tests expect only the apple, the first rolled
        // item.
        g.datapack("loot_tables/p.json", "{\"pools\":[{\"entries\":[{\"name\":\"minecraft:apple\"}]},{\"entries\":[{\"name\":\"minecraft:stick\"}]}]}");
        return g;
    }

    static List<LootPoint> points(TestGame g) {
        return List.copyOf(LootPointManager.getPoints(g.level()));
    }

    static String file(TestGame g) throws Exception {
        // Reads the saved points file under the world root, so tests can check what reached disk.
        return Files.readString(g.server.m_129843_(LevelResource.f_78182_).resolve("data/zendania/loot_points.json"));
    }

    static List<ItemEntity> items(TestGame g) {
        return g.level().getEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
    }

    static UUID owner(ItemEntity e) {
        // The point UUID stored on an item's persistent data, or null for items no point spawned,
        // such as the stray apple below.
        return e.getPersistentData().m_128403_("zendania:point_uuid") ? e.getPersistentData().m_128342_("zendania:point_uuid") : null;
    }

    @Test
    void packetsAddChangeAndRemovePointsSavedAndSynced() throws Exception {
        try (TestGame g = game()) {
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(1, 2, 3, TABLE, 100, false));
            LootPoint p = points(g).get(0);
            assertTrue(file(g).contains(p.id.toString()));
            assertEquals(TABLE, ClientLootPointCache.getPoint(p.id).lootTable);
            // An NBT round trip gives a separate copy, so changing x does not touch the server's
            // own point before the packet arrives.
            LootPoint moved = LootPoint.fromNBT(p.toNBT());
            moved.x = 9;
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(moved));
            assertEquals(9, ClientLootPointCache.getPoint(p.id).x);
            // The file is pretty-printed, hence the space after the colon.
            assertTrue(file(g).contains("\"x\": 9.0"));
            g.player.setGameMode(GameType.SURVIVAL);
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(4, 5, 6, TABLE, 100, false));
            moved.x = 1;
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(moved));
            ZendaNiaMod.CHANNEL.sendToServer(new CRemoveLootPointPacket(p.id));
            // All three packets from the survival player are ignored: no new point, x still 9, and
            // the point not removed.
            assertEquals(List.of(9.0), points(g).stream().map(q -> q.x).toList(), "only a creative player edits points");
            g.player.setGameMode(GameType.CREATIVE);
            ClientLootPointCache.clear();
            // Another player joining resends all points, refilling the cleared cache.
            g.server.joinPlayer("Other", GameType.CREATIVE);
            assertEquals(9, ClientLootPointCache.getPoint(p.id).x);
            // removing the last point must reach the file too, or it comes back on the next load
            ZendaNiaMod.CHANNEL.sendToServer(new CRemoveLootPointPacket(p.id));
            assertTrue(points(g).isEmpty());
            assertTrue(ClientLootPointCache.getAllPoints().isEmpty());
            assertFalse(file(g).contains(p.id.toString()));
        }
    }

    @Test
    void duePointNearPlayerSpawnsFirstRolledItemAndIsDueAgainOneIntervalLater() {
        try (TestGame g = game()) {
            // Three points with interval 10: one repeating at (3,1,3), one one-time at (-3,1,-3)
            // and one whose table does not exist.
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(3, 1, 3, TABLE, 10, false));
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(-3, 1, -3, TABLE, 10, true));
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(3, 1, -3, new ResourceLocation("test:none"), 10, false));
            LootPoint repeating = points(g).stream().filter(p -> p.x == 3 && p.z == 3).findFirst().orElseThrow();
            LootPoint missing = points(g).stream().filter(p -> p.x == 3 && p.z == -3).findFirst().orElseThrow();
            // An unowned apple at the repeating point's spot, which the point must not remove.
            ItemEntity stray = new ItemEntity(g.level(), 3, 1, 3, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:apple"))));
            g.level().m_7967_(stray);
            g.tick(9);
            assertEquals(List.of(stray), items(g));
            g.tick(1);
            // The missing table still counts as generated at this tick, so it waits a full
            // interval before trying again.
            assertEquals(g.level().m_46467_(), missing.lastGenerated, "a missing table waits an interval too");
            List<ItemEntity> spawned = items(g).stream().filter(e -> e != stray).toList();
            assertEquals(2, spawned.size());
            for (ItemEntity e : spawned) assertEquals("minecraft:apple", ForgeRegistries.ITEMS.getKey(e.m_32055_().m_41720_()).toString());
            // The repeating point's item spawns 0.5 above the point, at y 1.5.
            assertTrue(spawned.stream().anyMatch(e -> repeating.id.equals(owner(e)) && e.m_20185_() == 3 && e.m_20186_() == 1.5));
            // The one-time point is gone after spawning, leaving two.
            assertEquals(2, points(g).size());
            g.tick(9);
            assertEquals(3, items(g).size());
            g.tick(1);
            List<ItemEntity> now = items(g);
            assertTrue(now.contains(stray));
            // At tick 20 the repeating point's old item is replaced, so exactly one owned item
            // remains and it is a new one.
            assertEquals(1, now.stream().filter(e -> repeating.id.equals(owner(e))).count());
            assertFalse(now.stream().anyMatch(e -> spawned.contains(e) && repeating.id.equals(owner(e))));
        }
    }

    @Test
    void pointReEnabledAfterItWasDueRefreshesAgain() {
        try (TestGame g = game()) {
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(3, 1, 3, TABLE, 10, false));
            LootPoint p = LootPoint.fromNBT(points(g).get(0).toNBT());
            p.enabled = false;
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(p));
            g.tick(20);
            assertTrue(items(g).isEmpty());
            p.enabled = true;
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(p));
            g.tick(1);
            // Re-enabled after passing its due time, the point spawns on the very next tick.
            assertEquals(1, items(g).size());
        }
    }

    static int spawnsAt(TestGame g, long time, boolean near) {
        // Setting the time to one less means the single tick below runs at `time`.
        g.level().setGameTime(time - 1);
        // The point used with this sits at y 70; y 10 counts as near and y 0 as far.
        g.player.m_6034_(0.5, near ? 10 : 0, 0.5);
        g.tick(1);
        return items(g).size();
    }

    @Test
    void farPointIsPutBackWithADelayGrowingAfter3And5Deferrals() {
        try (TestGame g = game()) {
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(0.5, 70, 0.5, TABLE, 1, false));
            long t = g.level().m_46467_() + 1;
            // Each pass: with the player far at t the point is put back, and even with the player
            // near it stays empty until t + delay - 1; the delays run 200, 200, 600, 600, 2000,
            // 2000.
            for (long delay : new long[] {200, 200, 600, 600, 2000, 2000}) {
                assertEquals(0, spawnsAt(g, t, false));
                assertEquals(0, spawnsAt(g, t + delay - 1, true), "due before " + delay);
                t += delay;
            }
            // After six deferrals, t = start + 1 + 5600 and a near player finally gets the item.
            assertEquals(1, spawnsAt(g, t, true));
        }
    }

    @Test
    void pointsAreReadBackOnFirstTickAfterUnloadOrShutdown() throws Exception {
        Path world;
        String saved;
        try (TestGame g = game()) {
            ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(1, 2, 3, TABLE, 100, true));
            g.tick(1);
            saved = points(g).get(0).toNBT().toString();
            // The unload event clears the in-memory points; the next tick reads them back
            // unchanged.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(g.level()));
            assertTrue(points(g).isEmpty());
            g.tick(1);
            assertEquals(saved, points(g).get(0).toNBT().toString());
            // Only this level's points are read, so the level the message names stays empty.
            assertTrue(LootPointManager.getPoints(g.server.getLevel(Level.f_46429_)).isEmpty(), "overworld points read into the nether");
            MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
            assertTrue(points(g).isEmpty());
            g.tick(1);
            assertEquals(saved, points(g).get(0).toNBT().toString());
            // Kept so a new game can reopen the same world after this one closes.
            world = g.server.m_129843_(LevelResource.f_78182_);
        }
        Path file = world.resolve("data/zendania/loot_points.json");
        // Puts an entry with only a bad id at the head of the first JSON array.
        Files.writeString(file, Files.readString(file).replaceFirst("\\[", "[{\"id\": \"bad\"},"));
        try (TestGame g = new TestGame(world)) {
            // The client cache, filled at login, holds the good point unchanged despite the bad
            // entry before it.
            assertEquals(saved, ClientLootPointCache.getAllPoints().iterator().next().toNBT().toString(), "sent at login, past a malformed entry");
        }
    }
}
