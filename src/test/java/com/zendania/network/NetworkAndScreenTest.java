/*
 * Exercises right-clicks on loot chests end to end, with a server player in a TestGame and the
 * shared client `MC` acting together. `click` puts both players at `FEET`, turns them toward a
 * target, picks from the client pose and sends the use through the client's game mode. `server()`
 * then reads the last result the server recorded for that use. The tests check which of config
 * menu, block behind, entity or plain pass receives a click, and that picking up a shown unit
 * sends one pickup packet. They also cover full-inventory drops, the 200 ms repeat limit, the
 * config screen's preview and save bounds, the rules on config packets, and wall chests.
 */
package com.zendania.network;

import static net.minecraft.world.InteractionResult.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zendania.TestGame;
import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.menu.LootChestConfigMenu;
import com.zendania.menu.LootChestConfigScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class NetworkAndScreenTest {
    static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Standing spot at the middle of the block column at the origin, shared by every click so the
     * aiming maths below always starts from the same place.
     */
    static final Vec3 FEET = new Vec3(0.5, 0, 0.5);

    /** An entity that records who interacted with it, centred on at. */
    static class Target extends Entity {
        /**
         * Each player passed to the interaction override, in call order and with repeats kept, so
         * a test can tell whether a click reached this entity and from which side.
         */
        final List<Player> by = new ArrayList<>();
        Target(Level level, Vec3 at) {
            super(level, 0.4F, 0.4F);
            // The y is lowered by 0.2, half of the 0.4 height, so that `at` is the middle of the
            // box rather than its base.
            m_6034_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_);
            level.m_7967_(this);
        }
        @Override public boolean m_6087_() { return true; }
        /**
         * Records the caller and returns SUCCESS, so the entity takes the click instead of
         * anything behind it.
         */
        @Override public InteractionResult m_6096_(Player p, InteractionHand hand) { by.add(p); return SUCCESS; }
    }

    /** Both sides of the player stand at FEET and look at target; the client right-clicks the picked block. */
    static InteractionResult click(TestGame g, Vec3 target) {
        // Both players get the same pose so the client's pick and the server's check of the use
        // see the same ray.
        for (Player p : List.of(g.player, MC.f_91074_)) {
            p.m_6034_(FEET.f_82479_, FEET.f_82480_, FEET.f_82481_);
            // `d` runs from the point given by `m_20299_(1)` to the target, and the two angles
            // below are read off its direction.
            Vec3 d = target.m_82546_(p.m_20299_(1));
            // Yaw is atan2(-dx, dz) in degrees, so a target straight along +z gives 0 and one
            // along +x gives -90.
            p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
            // Pitch is minus asin(dy/|d|), so a target straight below (dy/|d| = -1) gives +90 and
            // one straight above gives -90, the same signs `look` uses in the editor tests.
            p.m_146926_((float) Math.toDegrees(-Math.asin(d.f_82480_ / d.m_82554_(Vec3.f_82478_))));
        }
        // The hit must be recomputed after turning, because the use below takes the stored hit
        // rather than the target passed in.
        MC.pick();
        return MC.f_91072_.m_233732_(MC.f_91074_, InteractionHand.MAIN_HAND, (BlockHitResult) MC.f_91077_);
    }

    static InteractionResult server() {
        // Needs at least one recorded server use, otherwise `get(-1)` throws
        // IndexOutOfBoundsException, so call it only after a `click`.
        List<InteractionResult> r = MC.f_91072_.serverUses;
        return r.get(r.size() - 1);
    }

    static void sneak(TestGame g, boolean down) {
        // The same flag is set on both players so client and server choose the same branch (menu
        // or not) for the next click.
        g.player.m_20260_(down);
        MC.f_91074_.m_20260_(down);
    }

    /**
     * Builds a chest item carrying `snbtTag` as its BlockEntityTag, so the placed block entity
     * starts with those values, for example `{LootTable:"test:chests/p"}`.
     */
    static LootChestBlockEntity chest(TestGame g, BlockPos pos, String snbtTag) throws Exception {
        ItemStack stack = new ItemStack(ZendaNiaMod.LOOT_CHEST_ITEM.get());
        stack.m_41751_(net.minecraft.nbt.TagParser.m_129359_("{BlockEntityTag:" + snbtTag + "}"));
        // A copy of the block at (0,-1,0) is put next to `pos` first so that `place` has something
        // to place against.
        g.level().m_7731_(pos.m_7495_(), g.level().m_8055_(new BlockPos(0, -1, 0)), 3);
        // Placed against that support block with face UP, then the support is cleared on the next
        // line so it cannot catch later clicks.
        g.place(pos, stack, Direction.UP);
        g.level().m_7471_(pos.m_7495_(), false);
        // Resets the main hand so later right-clicks are not made with the chest item.
        g.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Server-side block entity; the cast throws if placement did not produce a loot chest.
        return (LootChestBlockEntity) g.level().m_7702_(pos);
    }

    /**
     * One pool with one roll and a single item entry whose count is fixed by set_count, so
     * `table("minecraft:diamond", 1)` always yields exactly one diamond; callers wrap it in
     * `{"pools":[...]}`.
     */
    static String table(String item, int count) {
        return "{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"" + item
                + "\",\"functions\":[{\"function\":\"minecraft:set_count\",\"count\":" + count + "}]}]}";
    }

    static net.minecraft.world.item.Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
    }

    static long pickups() {
        // Counts only delivered pickup packets across the whole channel log, so tests compare
        // against a count taken before the click rather than against zero.
        return ZendaNiaMod.CHANNEL.log.stream().filter(d -> d.message() instanceof CPickupItemVisualPacket && d.delivered()).count();
    }

    /** Centre of a shown unit, as ClientEvents boxes it. */
    static Vec3 unit(BlockPos pos, LootChestBlockEntity.ItemRenderData d) {
        // Example: chest at (2,2,3) with all offsets 0 gives (2.5, 2.05, 3.5), 0.05 above the
        // block floor.
        return new Vec3(pos.m_123341_() + 0.5 + d.offsetX, pos.m_123342_() + 0.05 + d.offsetY, pos.m_123343_() + 0.5 + d.offsetZ);
    }

    @Test
    void rightClickOpensMenuOrGoesToEntityOrBlockBehindOrPasses() throws Exception {
        try (TestGame g = new TestGame()) {
            BlockPos pos = new BlockPos(2, 2, 2);
            chest(g, pos, "{}");
            // A point just above the chest's floor in the middle of the block, so nothing but the
            // chest is in front of it.
            Vec3 aim = new Vec3(2.5, 2.03, 2.5);
            sneak(g, true);
            // Sneaking makes the click open the config menu on the server and its screen on the
            // client, both bound to this chest's block entity.
            assertEquals(SUCCESS, click(g, aim));
            assertSame(g.level().m_7702_(pos), ((LootChestConfigMenu) g.player.f_36096_).getBlockEntity());
            assertInstanceOf(LootChestConfigScreen.class, MC.f_91080_);
            // The screen is closed before the next click so a click does not land on an open
            // screen.
            MC.m_91152_(null);
            sneak(g, false);
            assertEquals(SUCCESS, click(g, aim));
            // Not sneaking with no units shown, the client reports SUCCESS but the server passes
            // the use.
            assertEquals(PASS, server());

            List<BlockPos> used = new ArrayList<>();
            Block behind = new Block(BlockBehaviour.Properties.m_284310_()) {
                @Override
                public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player pl, InteractionHand h, BlockHitResult hit) {
                    used.add(p);
                    return CONSUME_PARTIAL;
                }
            };
            // (3,2,3) lies on the ray from `FEET` through `aim`, just past the chest.
            g.level().m_7731_(new BlockPos(3, 2, 3), behind.m_49966_(), 3);
            click(g, aim);
            assertEquals(List.of(new BlockPos(3, 2, 3)), used);
            assertEquals(CONSUME_PARTIAL, server());

            Vec3 eye = g.player.m_20299_(1);
            // At 1.2 times the eye-to-aim vector, this entity sits past the chest on the same ray,
            // in front of the block behind.
            Target onFloor = new Target(g.level(), eye.m_82549_(aim.m_82546_(eye).m_82490_(1.2)));
            click(g, aim);
            assertEquals(List.of(g.player), onFloor.by);
            // Of the targets at 0.5, 0.8 and 1.2 along the ray, only the nearest is expected to be
            // hit, and the block behind is not used again.
            Target near = new Target(g.level(), eye.m_82549_(aim.m_82546_(eye).m_82490_(0.5)));
            Target far = new Target(g.level(), eye.m_82549_(aim.m_82546_(eye).m_82490_(0.8)));
            click(g, aim);
            assertEquals(List.of(g.player), near.by);
            assertTrue(far.by.isEmpty());
            assertEquals(1, used.size());
            assertEquals(CONSUME, server());

            // An ordinary block keeps the click; the entity behind it within reach is not reached.
            g.level().m_7731_(new BlockPos(2, 1, 0), behind.m_49966_(), 3);
            // Created in `MC`'s level rather than the server level, and placed beyond the block at
            // (2,1,0) when seen from `FEET`.
            Target hidden = new Target(MC.f_91073_, new Vec3(3.5, 1.62, 0.5));
            assertEquals(CONSUME_PARTIAL, click(g, new Vec3(2, 1.62, 0.5)));
            assertTrue(hidden.by.isEmpty());
        }
    }

    @Test
    void pickupGivesTheUnitAndLaterClicksGoToTheEntity() throws Exception {
        try (TestGame g = new TestGame()) {
            // Table p rolls exactly one diamond, so the chest shows a single unit.
            g.datapack("loot_tables/chests/p.json", "{\"pools\":[" + table("minecraft:diamond", 1) + "]}");
            BlockPos pos = new BlockPos(2, 2, 3);
            chest(g, pos, "{LootTable:\"test:chests/p\"}");
            // Fills the chest; the test relies on this call returning true.
            assertTrue(g.level().randomTick(pos));
            // Render data is read from the client's block entity, since the unit positions the
            // click aims at come from there.
            LootChestBlockEntity client = (LootChestBlockEntity) MC.f_91073_.m_7702_(pos);
            Vec3 aim = unit(pos, client.getRenderData().get(0));
            long sent = pickups();
            click(g, aim);
            assertEquals(sent + 1, pickups());
            // Sums diamonds across all inventory stacks, so the check holds whichever slot
            // received the item.
            assertEquals(1, g.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item("diamond"))).mapToInt(ItemStack::m_41613_).sum());
            assertFalse(client.getRenderData().get(0).active);
            assertEquals(CONSUME, server());
            // A tick passes, then the same spot is clicked again: the server still returns CONSUME
            // though the unit there is gone.
            g.tick(1);
            click(g, aim);
            assertEquals(CONSUME, server());
            g.tick(1);
            // This entity sits halfway between the eye point and the aim, so after the next tick a
            // click there goes to it instead of the chest.
            Target t = new Target(MC.f_91073_, MC.f_91074_.m_20299_(1).m_82549_(aim).m_82490_(0.5));
            click(g, aim);
            assertEquals(List.of(MC.f_91074_), t.by);
            // The entity took the click, so the server passes it and the pickup count stays at
            // one.
            assertEquals(PASS, server());
            assertEquals(sent + 1, pickups());
        }
    }

    @Test
    void fullInventoryDropsAtCentreRepeatWithin200msAndFarPlayerSendNothing() throws Exception {
        try (TestGame g = new TestGame()) {
            // Six emeralds from one roll, matched below against the amount the clicked unit held.
            g.datapack("loot_tables/chests/q.json", "{\"pools\":[" + table("minecraft:emerald", 6) + "]}");
            g.player.setGameMode(GameType.SURVIVAL);
            BlockPos pos = new BlockPos(3, 2, 1), far = new BlockPos(2, 4, 2);
            chest(g, pos, "{LootTable:\"test:chests/q\"}");
            chest(g, far, "{LootTable:\"test:chests/q\"}");
            g.level().randomTick(pos);
            g.level().randomTick(far);
            while (g.player.m_150109_().m_36054_(new ItemStack(item("stone"), 64)));
            List<LootChestBlockEntity.ItemRenderData> units = ((LootChestBlockEntity) MC.f_91073_.m_7702_(pos)).getRenderData();
            long sent = pickups();
            click(g, unit(pos, units.get(0)));
            ItemEntity drop = (ItemEntity) g.level().getEntities().stream().filter(e -> e instanceof ItemEntity).findFirst().orElseThrow();
            // The drop's count must equal the amount of the unit that just went inactive.
            assertEquals(units.stream().filter(u -> !u.active).toList().get(0).amount, drop.m_32055_().m_41613_());
            assertEquals(Vec3.m_82512_(pos), drop.m_20182_());
            Vec3 left = unit(pos, units.stream().filter(u -> u.active).findFirst().orElseThrow());
            click(g, left);
            // The second click comes right after the first, within 200 ms, so no second pickup
            // packet is sent.
            assertEquals(sent + 1, pickups());
            // After 250 ms the same unit can be clicked again and a packet goes out.
            Thread.sleep(250);
            click(g, left);
            assertEquals(sent + 2, pickups());
            // The chest at (2,4,2) is out of range from `FEET`, so its unit sends nothing.
            click(g, unit(far, ((LootChestBlockEntity) MC.f_91073_.m_7702_(far)).getRenderData().get(0)));
            assertEquals(sent + 2, pickups());
        }
    }

    static String shown() {
        // All text drawn in one frame, joined with `|`, so a test can search one string.
        return String.join("|", MC.renderFrame(0, 0).allText());
    }

    @Test
    void configScreenShowsChestAndPreviewAndSaveSetsTheChest() throws Exception {
        try (TestGame g = new TestGame()) {
            StringBuilder pools = new StringBuilder();
            // Pool i yields item t:<i-th letter> with count i, so t:a has count 1 and t:l has
            // count 12.
            for (int i = 1; i <= 12; i++) pools.append(i > 1 ? "," : "").append(table("t:" + (char) ('a' + i - 1), i));
            g.datapack("loot_tables/chests/c.json", "{\"pools\":[" + pools + "]}");
            // Random ticks are turned off so the chest changes only through the explicit ticks
            // below.
            g.level().randomTickSpeed = 0;
            LootChestBlockEntity chest = chest(g, new BlockPos(2, 2, 2), "{LootTable:\"test:chests/c\",RefreshInterval:100,OneTime:1b}");
            sneak(g, true);
            click(g, new Vec3(2.5, 2.03, 2.5));
            List<AbstractWidget> w = MC.f_91080_.renderables;
            // Widget order the test depends on: 0 loot table box, 1 interval box, 2 one-time
            // checkbox, 3 save button.
            EditBox table = (EditBox) w.get(0), interval = (EditBox) w.get(1);
            assertEquals(List.of("test:chests/c", "100", true), List.of(table.m_94155_(), interval.m_94155_(), ((Checkbox) w.get(2)).m_93840_()));
            String s = shown();
            // Each preview line shows 20 times the count and count times 100 percent: t:l (count
            // 12) shows x240 and 1200%, t:c (count 3) shows x60 and 300%, and t:b is absent at
            // this point.
            assertTrue(s.contains("item.t.l x240 (1200") && s.contains("item.t.c x60 (300%)") && !s.contains("item.t.b"), s);
            g.tick(20);
            s = shown();
            // After 20 ticks t:l is gone and t:b shows x40 (200%), its count of 2 times 20 and
            // times 100.
            assertTrue(!s.contains("item.t.l") && s.contains("item.t.b x40 (200%)"), s);
            table.m_94144_("");
            interval.m_94144_("0");
            ((Checkbox) w.get(2)).m_5691_();
            ((Button) w.get(3)).m_5691_();
            assertNull(MC.f_91080_);
            // Saving an interval of 0 stores 1, the smallest value seen here, and an empty table
            // is stored as given.
            assertEquals(List.of("", 1, false), List.of(chest.getLootTable(), chest.getRefreshInterval(), chest.isOneTime()));
            click(g, new Vec3(2.5, 2.03, 2.5));
            ((EditBox) MC.f_91080_.renderables.get(1)).m_94144_("9999999999");
            ((Button) MC.f_91080_.renderables.get(3)).m_5691_();
            // "9999999999" is past int range and is saved as 24000, the largest interval seen
            // here.
            assertEquals(24000, chest.getRefreshInterval());
        }
    }

    @Test
    void configUpdateNeedsThisChestsOpenValidMenu() throws Exception {
        try (TestGame g = new TestGame()) {
            BlockPos a = new BlockPos(2, 2, 2), b = new BlockPos(4, 2, 2);
            LootChestBlockEntity ca = chest(g, a, "{}"), cb = chest(g, b, "{}");
            // Sent before any menu is open, so the server must ignore it.
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootChestConfigPacket(a, "t:x", 5, true));
            sneak(g, true);
            click(g, new Vec3(2.5, 2.03, 2.5));
            // A menu is open for chest a, so an update naming chest b is also ignored.
            ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootChestConfigPacket(b, "t:x", 5, true));
            // Moving the server player to (9,0,9) makes even this chest's own save through the
            // open screen have no effect.
            g.player.m_6034_(9, 0, 9);
            ((EditBox) MC.f_91080_.renderables.get(0)).m_94144_("t:x");
            ((Button) MC.f_91080_.renderables.get(3)).m_5691_();
            assertEquals(List.of("", ""), List.of(ca.getLootTable(), cb.getLootTable()));
        }
    }

    @Test
    void wallChestOpensConfigAndTakesTheSavedTable() {
        try (TestGame g = new TestGame()) {
            BlockPos pos = new BlockPos(2, 1, 3);
            // A support block south of `pos`, so the wall chest can be placed against it facing
            // NORTH.
            g.level().m_7731_(pos.m_121945_(Direction.SOUTH), g.level().m_8055_(new BlockPos(0, -1, 0)), 3);
            g.place(pos, new ItemStack(ZendaNiaMod.WALL_LOOT_CHEST_ITEM.get()), Direction.NORTH);
            g.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            sneak(g, true);
            // z 3.97 is near the south edge of the block, where the wall chest sits against its
            // support.
            click(g, new Vec3(2.5, 1.5, 3.97));
            ((EditBox) MC.f_91080_.renderables.get(0)).m_94144_("t:w");
            ((Button) MC.f_91080_.renderables.get(3)).m_5691_();
            assertEquals("t:w", ((WallLootChestBlockEntity) g.level().m_7702_(pos)).getLootTable());
        }
    }
}
