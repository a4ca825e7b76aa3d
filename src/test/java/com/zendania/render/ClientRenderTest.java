/*
 * Client-side tests for the mod's loot chest drawing, chest outlines, hover labels, block
 * highlight, particles and loot point editor view, each on a fresh TestGame. Chests go down
 * through chest(), which places a loot-table-tagged item, random-ticks it and returns the client
 * level's block entity so its render data can be read. Each check then renders a frame and
 * inspects what the client recorded: item draws with poses, line vertices with colours, GUI texts
 * and tooltips, the highlighted block or spawned particles. Expected item poses are rebuilt from
 * the eye position with camRel and matched by drawnAt. Config overrides close through
 * try-with-resources and the static item managers are reset in finally, so their values don't
 * carry into later tests.
 */
package com.zendania.render;

import static com.zendania.ZendaNiaMod.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.zendania.TestGame;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ItemFlipManager;
import com.zendania.config.ItemRotationManager;
import com.zendania.point.CSyncLootPointsPacket;
import com.zendania.point.LootPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientRenderTest {
    static final Minecraft MC = Minecraft.m_91087_();
    /**
     * TABLE has two pools, diamond with count 1 and emerald with count 5, so the tests tell
     * diamond from emerald by a stack count of 1.
     */
    static final String DIAMOND = "minecraft:diamond", TABLE = json(DIAMOND, 1, "minecraft:emerald", 5);

    /** One pool per (item, count). */
    static String json(Object... itemCounts) {
        StringBuilder s = new StringBuilder();
        // Arguments alternate item id and count, and a comma goes before each pool but the first;
        // json("minecraft:emerald", 5) yields one pool naming minecraft:emerald with a set_count
        // of 5. An odd-length argument list fails with ArrayIndexOutOfBoundsException on the last
        // item.
        for (int i = 0; i < itemCounts.length; i += 2)
            s.append(i == 0 ? "" : ",").append("{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"").append(itemCounts[i])
                    .append("\",\"functions\":[{\"function\":\"minecraft:set_count\",\"count\":").append(itemCounts[i + 1]).append("}]}]}");
        return "{\"pools\":[" + s + "]}";
    }

    /** Places a chest of item with table test:chests/<table> (filled by a random tick); returns the client's copy. */
    @SuppressWarnings("unchecked")
    static <T> T chest(TestGame game, Item item, BlockPos pos, Direction face, String table) {
        game.level().m_7731_(pos.m_121945_(face.m_122424_()), Blocks.f_50069_.m_49966_(), 3); // something to stand on
        game.place(pos, tabled(item, "test:chests/" + table), face);
        game.level().randomTick(pos);
        // The cast is unchecked, so asking for the wrong block entity type fails with
        // ClassCastException only at the caller's assignment.
        return (T) MC.f_91073_.m_7702_(pos);
    }

    static ItemStack tabled(Item item, String table) {
        ItemStack stack = new ItemStack(item);
        // Placing the stack carries this BlockEntityTag compound into the chest, which is how the
        // chest gets its LootTable id.
        stack.m_41698_("BlockEntityTag").m_128359_("LootTable", table);
        return stack;
    }

    static List<ItemRenderer.Rendered> items() {
        MC.renderFrame(0, 0);
        // List.copyOf freezes what the item renderer's list held after this one frame, so later
        // frames can't change the returned list.
        return List.copyOf(MC.m_91291_().rendered);
    }

    static List<BufferBuilder.Vertex> lines() {
        MC.renderFrame(0, 0);
        // Only vertices submitted under RenderType.f_110371_ are returned; each call renders a new
        // frame first, so it reflects the current hands, game mode and points.
        return MC.m_91269_().m_110104_().vertices(RenderType.f_110371_);
    }

    static Matrix4f camRel(BlockPos p) {
        Vec3 eye = MC.f_91074_.m_20299_(1);
        // Expected poses start at the block's minimum corner relative to the eye at partial tick
        // 1; for a block at (2, 0, 2) and an eye at (0.5, 1.6, 0.5) the translation is (1.5, -1.6,
        // 1.5).
        return new Matrix4f().translate((float) (p.m_123341_() - eye.f_82479_), (float) (p.m_123342_() - eye.f_82480_), (float) (p.m_123343_() - eye.f_82481_));
    }

    static float rad(double deg) {
        return (float) Math.toRadians(deg);
    }

    /** Drawn with pose m (for diamond: then its custom rotation)? */
    static boolean drawnAt(List<ItemRenderer.Rendered> drawn, ItemStack stack, Matrix4f m) {
        // JOML's rotate calls change m itself, so the caller's matrix also gains the diamond
        // rotation of Y 30°, X 40°, Z 50°, the values the first test gives ItemRotationManager.
        if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString().equals(DIAMOND)) m.rotateY(rad(30)).rotateX(rad(40)).rotateZ(rad(50));
        // A draw matches on the same Item and a pose equal to m within 1e-4 per element; stack
        // count is not compared.
        return drawn.stream().anyMatch(r -> r.stack().m_41720_() == stack.m_41720_() && r.pose().equals(m, 1e-4f));
    }

    /** Turns the player to x, y, z, picks and renders a frame. */
    static GuiGraphics lookAt(double x, double y, double z) {
        Vec3 d = new Vec3(x, y, z).m_82546_(MC.f_91074_.m_20299_(1));
        // Yaw in degrees is atan2(-dx, dz): a target straight along +z gives 0, one along +x gives
        // -90.
        MC.f_91074_.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        // Pitch is negative when the target is above the eye; one block up and one block across
        // gives -45.
        MC.f_91074_.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        // Picking before the frame updates the hovered target and highlighted block for the new
        // rotation.
        MC.pick();
        return MC.renderFrame(0, 0);
    }

    @Test
    void chestsDrawUnitsPlacedScaledTurnedFlippedOnlyFirstPastLod() throws Exception {
        // The items entry scales diamond by 1.5, which gives the expected sizes: 0.6 × 1.5 = 0.9
        // on the ground and 0.5 × 1.5 = 0.75 on the wall.
        try (TestGame game = new TestGame(); AutoCloseable cfg = TestGame.config("items", "[\"minecraft:diamond,1.5\"]")) {
            game.datapack("loot_tables/chests/a.json", TABLE);
            BlockPos gp = new BlockPos(2, 0, 2), wp = new BlockPos(-2, 1, 2);
            LootChestBlockEntity ground = chest(game, LOOT_CHEST_ITEM.get(), gp, Direction.UP, "a");
            WallLootChestBlockEntity wall = chest(game, WALL_LOOT_CHEST_ITEM.get(), wp, Direction.WEST, "a"); // FACING east
            ItemFlipManager.setHeight(DIAMOND, 0.1);
            ItemFlipManager.setFlip(DIAMOND, List.of(1)); // after the roll: overrides the stored flip 0
            ItemRotationManager.setRotation(DIAMOND, 30, 40, 50);
            try {
                var drawn = items();
                // Two units per chest, one diamond and one emerald, across both chests.
                assertEquals(4, drawn.size());
                for (var d : ground.getRenderData()) {
                    boolean dia = d.stack.m_41613_() == 1;
                    // The render data keeps flip 0 even after setFlip, so the diamond's X rotation
                    // of 0 below comes from the manager at draw time.
                    assertEquals(0, d.flipType);
                    // Ground pose: block centre plus the unit's offsets, lifted 0.05 and diamond a
                    // further 0.1 from setHeight, then scale, yaw about Y, and 90° about X for
                    // emerald only.
                    assertTrue(drawnAt(drawn, d.stack, camRel(gp).translate((float) (0.5 + d.offsetX), (float) (0.05 + d.offsetY + (dia ? 0.1 : 0)),
                            (float) (0.5 + d.offsetZ)).scale(dia ? 0.9f : 0.6f).rotateY(rad(d.rotationYaw)).rotateX(rad(dia ? 0 : 90))), "ground");
                }
                for (var d : wall.getRenderData()) {
                    // Wall pose on the chest facing east: x at 1 - depthOffset, offsetX goes to y
                    // and offsetZ to z, then scale, a fixed 90° about Y and the yaw about Z.
                    assertTrue(drawnAt(drawn, d.stack, camRel(wp).translate((float) (1 - d.depthOffset), (float) (0.5 + d.offsetX), (float) (0.5 + d.offsetZ))
                            .scale(d.stack.m_41613_() == 1 ? 0.75f : 0.5f).rotateY(rad(90)).rotateZ(rad(d.rotationYaw))), "wall");
                }
                // At z 40.5 the player is past the LOD distance, so each chest draws only its
                // first unit, 2 draws in all.
                MC.f_91074_.m_6034_(0.5, 0, 40.5);
                drawn = items();
                assertEquals(2, drawn.size());
                // The test expects the ground chest's draw first, then the wall chest's.
                assertSame(ground.getRenderData().get(0).stack.m_41720_(), drawn.get(0).stack().m_41720_());
                assertSame(wall.getRenderData().get(0).stack.m_41720_(), drawn.get(1).stack().m_41720_());
            } finally {
                // The managers keep these settings in static state, so they are removed even when
                // an assertion fails.
                ItemFlipManager.removeHeight(DIAMOND);
                ItemFlipManager.removeFlip(DIAMOND);
                ItemRotationManager.removeRotation(DIAMOND);
            }
        }
    }

    @Test
    void creativeHolderSeesGreenOutlineForSameTableElseRed() {
        try (TestGame game = new TestGame()) {
            game.datapack("loot_tables/chests/a.json", TABLE);
            chest(game, LOOT_CHEST_ITEM.get(), new BlockPos(2, 0, 2), Direction.UP, "a");
            chest(game, WALL_LOOT_CHEST_ITEM.get(), new BlockPos(-2, 1, 2), Direction.WEST, "a");
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tabled(LOOT_CHEST_ITEM.get(), "test:chests/a"));
            assertEquals(24, lines().size());
            // A held chest item tagged with the same table as the placed chests gives green, r 0
            // and g 255.
            assertTrue(lines().stream().allMatch(v -> v.r() == 0 && v.g() == 255));
            // Emptying the main hand leaves only the off-hand item, whose table b matches no
            // placed chest, so the outline turns red.
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            MC.f_91074_.m_21008_(InteractionHand.OFF_HAND, tabled(WALL_LOOT_CHEST_ITEM.get(), "test:chests/b"));
            assertEquals(24, lines().size());
            assertTrue(lines().stream().allMatch(v -> v.r() == 255 && v.g() == 0));
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tabled(LOOT_CHEST_ITEM.get(), "test:chests/a"));
            // Outside creative no outline is drawn, even with the matching item back in the main
            // hand.
            game.player.setGameMode(GameType.SURVIVAL);
            assertEquals(0, lines().size());
        }
    }

    @Test
    void hoverShowsNameOrTooltipWithAmountOnShiftNothingWhenOffOrUnhovered() throws Exception {
        try (TestGame game = new TestGame()) {
            game.datapack("loot_tables/chests/a.json", TABLE);
            LootChestBlockEntity be = chest(game, LOOT_CHEST_ITEM.get(), new BlockPos(1, 0, 3), Direction.UP, "a");
            var d = be.getRenderData().get(0);
            // Aims at the first unit's centre, at y 0.05 plus its offset, so exactly one label
            // shows.
            var texts = lookAt(1.5 + d.offsetX, 0.05 + d.offsetY, 3.5 + d.offsetZ).texts;
            assertEquals(1, texts.size());
            String name = texts.get(0).text();
            // The amount comes from the unit whose display name equals the shown label.
            int amount = be.getRenderData().stream().filter(u -> u.stack.m_41786_().getString().equals(name)).findFirst().orElseThrow().amount;
            // The label is centred on x 427 by subtracting half the font width, at y 260, white
            // with alpha 0xCC.
            assertEquals(new GuiGraphics.Text(name, 427 - MC.f_91062_.m_92895_(name) / 2, 260, 0xCCFFFFFF), texts.get(0));
            // With the m_20260_ flag set, the same hover shows a tooltip at (435, 248) with the
            // name and a §8-formatted x<amount> line, and no plain label.
            MC.f_91074_.m_20260_(true);
            GuiGraphics gui = MC.renderFrame(0, 0);
            assertEquals(List.of(new GuiGraphics.Tooltip(List.of(name, "\u00a78x" + amount), 435, 248)), gui.tooltips);
            assertTrue(gui.texts.isEmpty());
            MC.f_91074_.m_20260_(false);
            // Turning hoverNameEnabled off removes all text while still aimed at the unit.
            try (AutoCloseable cfg = TestGame.config("hoverNameEnabled", "false")) {
                assertTrue(MC.renderFrame(0, 0).allText().isEmpty());
            }
            assertTrue(lookAt(-1.5, 0, -1.5).allText().isEmpty());
        }
    }

    @Test
    void blockOutlineHiddenOnChestsInSurvivalAndAdventureOnly() {
        try (TestGame game = new TestGame()) {
            BlockPos ground = new BlockPos(1, 0, 2);
            chest(game, LOOT_CHEST_ITEM.get(), ground, Direction.UP, "a");
            chest(game, WALL_LOOT_CHEST_ITEM.get(), new BlockPos(-1, 0, 2), Direction.NORTH, "a"); // panel at z 2.94..3
            // Aiming at y 0.03 hits the ground chest itself, not the block beneath it.
            lookAt(1.5, 0.03, 2.5);
            // In the starting game mode the chest is highlighted as usual.
            assertEquals(ground, MC.highlightedBlock);
            for (GameType mode : List.of(GameType.SURVIVAL, GameType.ADVENTURE)) {
                game.player.setGameMode(mode);
                lookAt(1.5, 0.03, 2.5);
                assertNull(MC.highlightedBlock, mode + " ground");
                lookAt(-0.5, 0.5, 2.97);
                assertNull(MC.highlightedBlock, mode + " wall");
                // A plain block below the floor stays highlighted, so only chests lose the outline
                // in these modes.
                lookAt(-1.5, -0.01, -1.5);
                assertEquals(new BlockPos(-2, -1, -2), MC.highlightedBlock);
            }
        }
    }

    @Test
    void nearChestsEmitRuleParticlesEveryInterval() throws Exception {
        // Diamond maps to flame and emerald to zendania:none; with min 2 and max 3, each near
        // chest emits 2 or 3 particles every 20 ticks.
        try (TestGame game = new TestGame(); AutoCloseable cfg = TestGame.config("particleEffectEnabled", "true", "particleGenerationInterval", "20",
                "particleMinCount", "2", "particleMaxCount", "3", "defaultParticleId", "\"minecraft:glow\"",
                "particleItemList", "[\"minecraft:diamond,minecraft:flame\", \"minecraft:emerald,zendania:none\"]")) {
            game.datapack("loot_tables/chests/b.json", json("minecraft:emerald", 5));
            game.datapack("loot_tables/chests/c.json", json(DIAMOND, 1));
            chest(game, LOOT_CHEST_ITEM.get(), new BlockPos(2, 0, 2), Direction.UP, "c");
            chest(game, LOOT_CHEST_ITEM.get(), new BlockPos(-3, 0, 2), Direction.UP, "b");
            chest(game, LOOT_CHEST_ITEM.get(), new BlockPos(60, 0, 2), Direction.UP, "c"); // chunk 3: outside
            var ps = MC.f_91073_.particles;
            // Tick, at most 20 times, until the first burst so the 20-tick interval is aligned
            // before counting.
            for (int t = 0; ps.isEmpty() && t < 20; t++) game.tick(1);
            ps.clear();
            // 19 quiet ticks, then the 20th brings the next burst.
            game.tick(19);
            assertTrue(ps.isEmpty());
            game.tick(1);
            Object flame = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft:flame"));
            // x < 5 keeps out the chest at x 60. The chest at x 2 (table c, diamond) emits flame;
            // the one at x -3 (table b, emerald mapped to zendania:none) emits
            // ParticleTypes.f_123810_.
            assertTrue(ps.stream().allMatch(p -> p.x() < 5 && p.type() == (p.x() > 0 ? flame : ParticleTypes.f_123810_)), ps::toString);
            long near = ps.stream().filter(p -> p.x() > 0).count(), other = ps.size() - near;
            // Each chest's burst holds 2 or 3 particles.
            assertTrue(near >= 2 && near <= 3 && other >= 2 && other <= 3, ps::toString);
        }
    }

    @Test
    void editorModeDrawsNearPointsGreenOrRedFainterWithDistance() {
        try (TestGame game = new TestGame()) {
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:stick"))));
            // Pressing B turns editor mode on here; the second press below turns it off again.
            MC.pressKey(GLFW.GLFW_KEY_B, GLFW.GLFW_PRESS);
            Vec3 eye = MC.f_91074_.m_20299_(1);
            List<LootPoint> points = new ArrayList<>();
            // Points 16, 32 and 65 blocks east of the eye; the middle one is disabled below.
            for (int dist : new int[] {16, 32, 65})
                points.add(new LootPoint(UUID.randomUUID(), new ResourceLocation("minecraft:overworld"), eye.f_82479_ + dist, eye.f_82480_, eye.f_82481_,
                        new ResourceLocation("test:chests/a"), 100, false));
            points.get(1).enabled = false;
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player), new CSyncLootPointsPacket(points));
            var vs = lines();
            // 48 vertices, 24 for each of the two nearer points; the point at 65 is not drawn.
            assertEquals(48, vs.size());
            // The enabled point at 16 is green (r 51, g 255) at alpha 191, the disabled one at 32
            // red at alpha 127, and every vertex lies within 0.25 of its point's x.
            assertTrue(vs.stream().allMatch(v -> v.x() < 20
                    ? v.r() == 51 && v.g() == 255 && v.a() == 191 && Math.abs(v.x() - 16) <= 0.25
                    : v.r() == 255 && v.g() == 0 && v.a() == 127 && Math.abs(v.x() - 32) <= 0.25), vs::toString);
            MC.pressKey(GLFW.GLFW_KEY_B, GLFW.GLFW_PRESS);
            assertEquals(0, lines().size());
        }
    }
}
