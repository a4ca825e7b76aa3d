/*
 * Drives the zendania command tree through a TestGame server and checks the chat replies, the
 * chests' block entities, the task queue and the files written. Each test builds its world with
 * game(), places chests with chest(), sends commands through g.run, advances the game with g.tick
 * and then reads the replies gathered by said(). BatchTaskManager keeps the current task and its
 * queue in static state, so noTaskLeft cancels it after every test. The render-setting test
 * snapshots the three item JSON files and the managers' maps first and puts both back in its
 * finally block.
 */
package com.zendania.command;

import static org.junit.jupiter.api.Assertions.*;

import com.zendania.TestGame;
import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ItemFlipManager;
import com.zendania.config.ItemRotationManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Runs even when a test fails, because the task held by BatchTaskManager outlives the TestGame
     * closed by try-with-resources and would otherwise leak into the next test.
     */
    @AfterEach
    void noTaskLeft() {
        BatchTaskManager.cancelTask();
    }

    private static TestGame game() {
        TestGame g = new TestGame();
        // With random ticks off, a chest's m_7983_ result between assertions reflects only what
        // the commands and tasks under test did to it.
        g.level().randomTickSpeed = 0;
        // One pool, one roll and one diamond entry. The file lands under the test namespace, which
        // is why chest() names its tables test:chests/<table>.
        g.datapack("loot_tables/chests/a.json", "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond\"}]}]}");
        return g;
    }

    /**
     * Places a loot chest at y 0 with flag 3 and binds it to table test:chests/<table>. Tests
     * later query the returned block entity with m_7983_ and getRefreshInterval.
     */
    private static LootChestBlockEntity chest(TestGame g, int x, int z, String table) {
        BlockPos pos = new BlockPos(x, 0, z);
        g.level().m_7731_(pos, ZendaNiaMod.LOOT_CHEST_BLOCK.get().m_49966_(), 3);
        LootChestBlockEntity be = (LootChestBlockEntity) g.level().m_7702_(pos);
        be.setLootTable("test:chests/" + table);
        return be;
    }

    /**
     * Joins every message the player received, one per line, so a test can check the last lines
     * with endsWith or search the whole log with contains.
     */
    private static String said(TestGame g) {
        return g.player.messages.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    /**
     * Refresh with radius 5 takes in the chest at (2,0,2) and the wall chest at (-2,0,0) but not
     * the one at (9,0,0). The reply therefore counts 2, both kinds end with m_7983_ false, and the
     * far chest stays true.
     */
    @Test
    void refreshFillsBothKindsAroundThePlayer() {
        try (TestGame g = game()) {
            LootChestBlockEntity near = chest(g, 2, 2, "a"), far = chest(g, 9, 0, "a");
            BlockPos wp = new BlockPos(-2, 0, 0);
            g.level().m_7731_(wp, ZendaNiaMod.WALL_LOOT_CHEST_BLOCK.get().m_49966_(), 3);
            WallLootChestBlockEntity wall = (WallLootChestBlockEntity) g.level().m_7702_(wp);
            wall.setLootTable("test:chests/a");
            assertEquals(List.of("Refresh task submitted for 2 loot chests."), g.run("zendania refresh 5"));
            g.tick(3);
            assertFalse(near.m_7983_());
            assertFalse(wall.m_7983_());
            assertTrue(far.m_7983_());
            assertTrue(said(g).endsWith("Task completed: 2 loot chests processed."));
        }
    }

    /**
     * Covers queueing and preemption. The remote refresh over x 25..35, z -5..5 is running,
     * setinterval waits behind it, and a nether task is also submitted. A player refresh then
     * pauses the remote refresh and runs first.
     */
    @Test
    void secondTaskQueuesAndRefreshPreemptsARemoteRefreshThatResumesAfter() {
        try (TestGame g = game()) {
            LootChestBlockEntity near = chest(g, 1, 1, "a"), far = chest(g, 30, 0, "a");
            ServerLevel nether = g.server.getLevel(Level.f_46429_);
            nether.randomTickSpeed = 0;
            nether.m_7731_(new BlockPos(30, 0, 0), ZendaNiaMod.LOOT_CHEST_BLOCK.get().m_49966_(), 3);
            LootChestBlockEntity inNether = (LootChestBlockEntity) nether.m_7702_(new BlockPos(30, 0, 0));
            inNether.setLootTable("test:chests/a");
            g.run("zendania remoterefresh 25 0 -5 35 0 5");
            // A second command sent while a task runs is queued rather than started, and the reply
            // gives the queue length, here 1.
            assertEquals(List.of("Task queued (1 waiting)."), g.run("zendania setinterval test:chests/a 100 40"));
            // Submitted directly on the nether level with the player's m_20148_ value and the name
            // Dev. The later check on inNether shows that this task also completes within the
            // ticks that follow.
            BatchTaskManager.startTask(nether, new BatchTask(BatchTask.Type.REFRESH, g.player.m_20148_(), "Dev", List.of(new BlockPos(30, 0, 0))));
            assertEquals(List.of("The running task was paused so this one runs first."), g.run("zendania refresh 3"));
            // After one tick the near chest is filled, while far, inside the paused remote box, is
            // not yet.
            g.tick(1);
            assertFalse(near.m_7983_());
            assertTrue(far.m_7983_());
            // Five more ticks let the paused remote refresh resume and finish. The queued
            // setinterval then gives far its interval of 100, and with the nether chest filled no
            // task remains.
            g.tick(5);
            assertFalse(far.m_7983_());
            assertEquals(100, far.getRefreshInterval());
            assertFalse(inNether.m_7983_());
            assertNull(BatchTaskManager.getCurrentTask());
        }
    }

    /**
     * The box is split into 4 parts. Progress lines appear after parts 1 to 3 at 25, 50 and 75
     * percent, and the completion count of 78 covers the whole job rather than one part.
     */
    @Test
    void bigRemoteRefreshSplitsIntoCellsAndCountsTheWholeJob() {
        try (TestGame g = game()) {
            List<LootChestBlockEntity> chests = new ArrayList<>();
            // x 0..12 and z 5..10 give 13 times 6, which is the 78 chests of the final message.
            for (int x = 0; x < 13; x++) for (int z = 5; z < 11; z++) chests.add(chest(g, x, z, "a"));
            g.run("zendania remoterefresh 0 0 5 12 0 10");
            g.tick(20);
            String said = said(g);
            assertTrue(said.contains("Task split into 4 parts."), said);
            assertTrue(said.endsWith("Progress: 25% (1 of 4 parts).\nProgress: 50% (2 of 4 parts).\nProgress: 75% (3 of 4 parts).\n"
                    + "Task completed: 78 loot chests processed."), said);
            assertTrue(chests.stream().noneMatch(LootChestBlockEntity::m_7983_));
        }
    }

    /**
     * The remote refresh box x 0..5, z -1..1 holds both chests, but the filter test:chests/a fills
     * only a. Setinterval for table b changes only b, so a keeps 24000.
     */
    @Test
    void filterAndSetIntervalTouchOnlyChestsOfThatTable() {
        try (TestGame g = game()) {
            g.datapack("loot_tables/chests/b.json", "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:apple\"}]}]}");
            LootChestBlockEntity a = chest(g, 2, 0, "a"), b = chest(g, 4, 0, "b");
            g.run("zendania remoterefresh 0 0 -1 5 0 1 test:chests/a");
            g.run("zendania setinterval test:chests/b 100 10");
            g.tick(5);
            assertFalse(a.m_7983_());
            assertTrue(b.m_7983_());
            assertEquals(24000, a.getRefreshInterval());
            assertEquals(100, b.getRefreshInterval());
        }
    }

    @Test
    void pauseContinueCancelAndProgressDoWhatTheySay() {
        try (TestGame g = game()) {
            assertEquals(List.of("No task is running."), g.run("zendania task progress"));
            LootChestBlockEntity c1 = chest(g, 2, 0, "a"), c2 = chest(g, 4, 0, "a");
            g.run("zendania remoterefresh 2 0 0 2 0 0");
            // Pausing right after the command means the two ticks that follow do nothing to c1.
            assertEquals(List.of("Task paused."), g.run("zendania task pause"));
            g.tick(2);
            assertTrue(c1.m_7983_());
            assertEquals(List.of("Remote refresh: 0 of 1 done (0%), paused."), g.run("zendania task progress"));
            assertEquals(List.of("Task resumed."), g.run("zendania task continue"));
            g.tick(1);
            assertFalse(c1.m_7983_());
            g.run("zendania remoterefresh 4 0 0 4 0 0");
            // Cancel drops the task outright: c2 stays untouched, and progress reports no task at
            // all rather than a paused one.
            assertEquals(List.of("Task cancelled."), g.run("zendania task cancel"));
            g.tick(2);
            assertTrue(c2.m_7983_());
            assertEquals(List.of("No task is running."), g.run("zendania task progress"));
        }
    }

    /**
     * Closing the first game with a half-done 40-chest remote refresh and a queued setinterval
     * must write zendania_tasks.dat. Reopening the same world restores the task paused with its
     * done count intact, and the queue runs after continue.
     */
    @Test
    void runningTaskIsSavedWithItsQueueAndComesBackPaused() {
        Path world;
        String progress;
        try (TestGame g = game()) {
            for (int x = 0; x < 40; x++) chest(g, x, 3, "a");
            g.run("zendania remoterefresh 0 0 3 39 0 3");
            chest(g, 0, -3, "b");
            g.run("zendania setinterval test:chests/b 100 10");
            // One tick leaves the 40-chest refresh started but unfinished, so the saved progress
            // is taken mid-job.
            g.tick(1);
            progress = g.run("zendania task progress").get(0);
            world = g.server.m_129843_(LevelResource.f_78182_);
        }
        assertTrue(Files.exists(world.resolve("zendania_tasks.dat")));
        try (TestGame g = new TestGame(world)) {
            g.level().randomTickSpeed = 0;
            assertEquals("Restored the unfinished task of Dev (paused).", g.server.messages.get(g.server.messages.size() - 1).getString());
            // Only the state word differs, so the done count and percentage came back unchanged.
            assertEquals(progress.replace("running", "paused"), g.run("zendania task progress").get(0));
            // Re-placing chest b gives the test a handle in the reopened world. Its interval of
            // 100 after continue shows that the queued setinterval survived the save.
            LootChestBlockEntity b = chest(g, 0, -3, "b");
            g.run("zendania task continue");
            g.tick(10);
            assertEquals(100, b.getRefreshInterval());
            assertNull(BatchTaskManager.getCurrentTask());
        }
    }

    /**
     * A 60 by 60 grid gives a 3600-chest task, saved right after it starts with no tick. The
     * reopened world reports the same progress text apart from paused, so the whole chest list was
     * kept.
     */
    @Test
    void taskOfThousandsOfChestsIsSavedWholeAndComesBack() {
        Path world;
        String progress;
        try (TestGame g = game()) {
            for (int x = 0; x < 60; x++) for (int z = 0; z < 60; z++) chest(g, x, z, "a");
            g.run("zendania remoterefresh 0 0 0 59 0 59");
            progress = g.run("zendania task progress").get(0);
            world = g.server.m_129843_(LevelResource.f_78182_);
        }
        try (TestGame g = new TestGame(world)) {
            assertEquals(progress.replace("running", "paused"), g.run("zendania task progress").get(0));
        }
    }

    /**
     * With a second player joined, one rotation set logs two deliveries on the channel, of which
     * exactly one is marked delivered. A rejected flip sends nothing, and each remove empties both
     * the manager and its file.
     */
    @Test
    void renderSettingsLandInTheirFilesAndReachEveryPlayerWhole() throws Exception {
        Path dir = FMLPaths.CONFIGDIR.get();
        Map<Path, String> files = new HashMap<>();
        for (String f : List.of("rotations", "flips", "heights")) {
            Path p = dir.resolve("zendania-item-" + f + ".json");
            // A null value records that the file did not exist, so finally deletes it instead of
            // writing text back.
            files.put(p, Files.exists(p) ? Files.readString(p) : null);
        }
        var rotations = ItemRotationManager.getAll();
        var flips = ItemFlipManager.getAllFlips();
        var heights = ItemFlipManager.getAllHeights();
        try (TestGame g = game()) {
            g.server.joinPlayer("Alex", GameType.CREATIVE);
            // The apple rotation set here must survive the later stick command, as the yaw check
            // of 1.0 shows.
            g.run("zendania rotation set minecraft:apple 1 2 3");
            // Clearing the log here leaves only the deliveries caused by the stick command for the
            // counts below.
            ZendaNiaMod.CHANNEL.log.clear();
            assertEquals(List.of("Rotation of minecraft:stick set to yaw 10.0, pitch 20.0, roll 30.0."),
                    g.run("zendania rotation set minecraft:stick 10 20 30"));
            assertEquals(2, ZendaNiaMod.CHANNEL.log.size());
            assertEquals(1, ZendaNiaMod.CHANNEL.log.stream().filter(d -> d.delivered()).count());
            assertEquals(1.0f, ItemRotationManager.getRotation("minecraft:apple").yaw);
            assertTrue(Files.readString(dir.resolve("zendania-item-rotations.json")).contains("minecraft:stick"));
            g.run("zendania flip set minecraft:stick 0 2");
            ZendaNiaMod.CHANNEL.log.clear();
            // The value 7 is outside 0..2, so the whole command is rejected. The reply echoes all
            // the arguments, and the earlier flips 0 2 stay as they were.
            assertEquals(List.of("Flip types must be numbers from 0 to 2, got: 2 0 7"), g.run("zendania flip set minecraft:stick 2 0 7"));
            assertTrue(ZendaNiaMod.CHANNEL.log.isEmpty());
            g.run("zendania height set minecraft:stick 0.25");
            assertEquals(List.of(0, 2), ItemFlipManager.getAllowedFlips("minecraft:stick"));
            assertEquals(0.25, ItemFlipManager.getHeight("minecraft:stick"));
            assertTrue(Files.readString(dir.resolve("zendania-item-flips.json")).contains("minecraft:stick"));
            assertTrue(Files.readString(dir.resolve("zendania-item-heights.json")).contains("minecraft:stick"));
            g.run("zendania rotation remove minecraft:stick");
            g.run("zendania flip remove minecraft:stick");
            g.run("zendania height remove minecraft:stick");
            assertNull(ItemRotationManager.getRotation("minecraft:stick"));
            assertNull(ItemFlipManager.getAllowedFlips("minecraft:stick"));
            assertNull(ItemFlipManager.getHeight("minecraft:stick"));
            assertFalse(Files.readString(dir.resolve("zendania-item-heights.json")).contains("minecraft:stick"));
        } finally {
            for (var e : files.entrySet()) {
                if (e.getValue() == null) Files.deleteIfExists(e.getKey());
                else Files.writeString(e.getKey(), e.getValue());
            }
            // Restores the in-memory maps captured before the game started, after the files are
            // back in place.
            ItemRotationManager.updateFromServer(rotations);
            ItemFlipManager.updateFromServer(flips, heights);
        }
    }

    /**
     * A parse error arrives as two lines: the message, then the input up to the cursor. An
     * incomplete rotation gets the host's generic error, and a non-number flip type gets the mod's
     * own message. None of them leaves a task or a setting behind.
     */
    @Test
    void mistypedCommandGetsTheHostErrorAndChangesNothing() {
        try (TestGame g = game()) {
            chest(g, 1, 0, "a");
            assertEquals(List.of("Expected integer", "...a refresh ten<--[HERE]"), g.run("zendania refresh ten"));
            assertNull(BatchTaskManager.getCurrentTask());
            assertEquals("Unknown or incomplete command, see below for error", g.run("zendania rotation set minecraft:stick 1 2").get(0));
            assertNull(ItemRotationManager.getRotation("minecraft:stick"));
            assertEquals(List.of("Flip types must be numbers from 0 to 2, got: 0 x"), g.run("zendania flip set minecraft:stick 0 x"));
            assertNull(ItemFlipManager.getAllowedFlips("minecraft:stick"));
        }
    }
}
