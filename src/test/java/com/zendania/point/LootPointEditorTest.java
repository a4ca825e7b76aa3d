/*
 * Tests the loot point editor through real key presses, mouse buttons, looks and ticks on the
 * shared client `MC`. Editor mode needs a stick in the client player's main hand and is toggled
 * with B. P adds a point where the view hits, Delete removes the selected point, a left press
 * selects a point and moving the view drags it, and a right press opens its config screen.
 * `points` reads the server's `LootPointManager`, while `ClientLootPointCache` holds the client's
 * copy.
 */
package com.zendania.point;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.zendania.TestGame;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LootPointEditorTest {
    static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Returns a game already in editor mode, stick in hand and B pressed; the caller must close
     * it.
     */
    static TestGame editing() {
        TestGame g = new TestGame();
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:stick"))));
        MC.pressKey(GLFW_KEY_B, GLFW_PRESS);
        return g;
    }

    static void look(float pitch) {
        // Sets pitch on the client player only, where +90 looks straight down and -90 straight up.
        MC.f_91074_.m_146926_(pitch);
    }

    static List<LootPoint> points(TestGame g) {
        // A copy, so later edits by the manager do not change a list a test is holding.
        return List.copyOf(LootPointManager.getPoints(g.level()));
    }

    static LootPoint point(TestGame g, double y) {
        // Finds the point by height within 1e-6 and throws NoSuchElementException if none matches.
        return points(g).stream().filter(p -> Math.abs(p.y - y) < 1e-6).findFirst().orElseThrow();
    }

    static AbstractWidget widget(String text) {
        // Needs an open screen; matches on the widget's message text, for example "Save" or
        // "Delete".
        return MC.f_91080_.renderables.stream().filter(w -> w.m_6035_().getString().contains(text)).findFirst().orElseThrow();
    }

    @Test
    void keysToggleAddAndDeleteAndADragMovesThePointOnItsSurface() {
        try (TestGame g = new TestGame()) {
            MC.pressKey(GLFW_KEY_B, GLFW_PRESS);
            assertFalse(LootPointEditor.isEditorMode(), "needs the wand");
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:stick"))));
            // Added straight on the server and the client cache then cleared, so the count checked
            // next shows that entering the editor syncs points.
            LootPointManager.addPoint(g.level(), 5, 1, 5, new ResourceLocation("test:p"), 10, false);
            ClientLootPointCache.clear();
            MC.pressKey(GLFW_KEY_B, GLFW_PRESS);
            assertTrue(LootPointEditor.isEditorMode());
            assertEquals(1, ClientLootPointCache.getAllPoints().size(), "synced on entering");
            look(90);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            // Looking straight down from x 0.5, the new point lands on the ground at y 0.1 below
            // the player.
            LootPoint onGround = point(g, 0.1);
            assertEquals(0.5, onGround.x, 1e-6);
            look(-90);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            // Looking straight up, the point is placed at 3 above the 1.62 eye height, y 4.62.
            assertEquals(0.5, point(g, 1.62 + 3).z, 1e-6);

            look(90);
            assertFalse(MC.mouseButton(GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS));
            // The left press selects the ground point because the view still points straight down
            // at it.
            assertEquals(onGround.id, LootPointEditor.getSelectedPointId());
            look(45);
            // Two ticks are not enough for the move to reach the server; the third tick below is.
            g.tick(2);
            assertEquals(0.5, point(g, 0.1).z, 1e-6);
            g.tick(1);
            // At 45 degrees down from eye height 1.62 the ray meets the ground 1.62 away
            // horizontally, since tan 45 is 1, so z becomes 0.5 + 1.62.
            assertEquals(0.5 + 1.62, point(g, 0.1).z, 1e-6);
            look(10); // off the ground, onto the point's plane
            g.tick(1);
            // At 10 degrees the ray misses the ground within reach, so the point moves on the
            // plane of its own height and keeps y 0.1.
            assertEquals(0.1, ClientLootPointCache.getPoint(onGround.id).y, 1e-6);
            look(45);
            g.tick(1);
            // Back at 45 degrees the ray meets the ground, and the point drops from 0.1 to 0.
            assertEquals(0, ClientLootPointCache.getPoint(onGround.id).y, 1e-6, "snapped onto the ground");
            MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            MC.mouseButton(GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE);
            look(30);
            g.tick(3);
            // With the wand gone and the view moved, the server still holds the last dragged
            // position, y 0 and z 0.5 + 1.62.
            assertEquals(0.5 + 1.62, point(g, 0).z, 1e-6, "released away from the wand");
            MC.pressKey(GLFW_KEY_DELETE, GLFW_PRESS);
            // Delete removes only the selected ground point, leaving the ceiling point and the one
            // added at (5,1,5).
            assertEquals(2, points(g).size());
            assertTrue(points(g).stream().noneMatch(p -> p.id.equals(onGround.id)));
        }
    }

    @Test
    void dragInTheAirStaysOnThePlaneOfThePoint() {
        try (TestGame g = editing()) {
            look(-90);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            assertFalse(MC.mouseButton(GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS));
            look(-60);
            g.tick(3);
            LootPoint p = points(g).get(0);
            // The point stays at 4.62, the plane it was created on, while it is dragged.
            assertEquals(4.62, p.y, 1e-6);
            // A ray rising 60 degrees from eye height reaches the plane 3 higher after 3/tan 60,
            // about 1.732 blocks, so z is about 2.232.
            assertEquals(0.5 + 3 / Math.tan(Math.toRadians(60)), p.z, 1e-6);
            look(-70);
            g.tick(1);
            // The button is released while a screen is open, so the release is not seen by the
            // editor's normal input.
            MC.m_91152_(new LootPointConfigScreen(p));
            MC.mouseButton(GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE);
            MC.m_91152_(null);
            look(-50);
            g.tick(3);
            // The -50 look after release does not move the point; it keeps the -70 position, 0.5 +
            // 3/tan 70, about 1.592.
            assertEquals(0.5 + 3 / Math.tan(Math.toRadians(70)), points(g).get(0).z, 1e-6, "released in a screen, last move sent");
        }
    }

    @Test
    void configScreenSavesOrDeletesAndEditorEndsOnLeavingCreativeOrLoggingOut() {
        try (TestGame g = editing()) {
            look(90);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            // A right press on the point under the view opens its config screen instead of
            // selecting it.
            assertFalse(MC.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS));
            assertInstanceOf(LootPointConfigScreen.class, MC.f_91080_);
            UUID id = points(g).get(0).id;
            MC.pressKey(GLFW_KEY_DELETE, GLFW_PRESS);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            // Delete and P pressed while the screen is open neither remove nor add a point.
            assertEquals(List.of(id), points(g).stream().map(q -> q.id).toList(), "keys typed into the screen");
            // Edit boxes in screen order: loot table first, then interval.
            List<EditBox> boxes = MC.f_91080_.renderables.stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
            boxes.get(0).m_94144_("minecraft:chests/abandoned_mineshaft");
            boxes.get(1).m_94144_("50");
            ((Button) widget("One-time")).m_5691_();
            ((Button) widget("Save")).m_5691_();
            assertNull(MC.f_91080_);
            LootPoint p = points(g).get(0);
            // All three saved fields are checked in one string, so a mismatch shows every value at
            // once.
            assertEquals("minecraft:chests/abandoned_mineshaft 50 true", p.lootTable + " " + p.interval + " " + p.oneTime);
            MC.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
            ((Button) widget("Delete")).m_5691_();
            assertTrue(points(g).isEmpty());

            // Leaving creative ends editor mode.
            g.player.setGameMode(GameType.SURVIVAL);
            assertFalse(LootPointEditor.isEditorMode());
            g.player.setGameMode(GameType.CREATIVE);
            MC.pressKey(GLFW_KEY_B, GLFW_PRESS);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            assertEquals(1, ClientLootPointCache.getAllPoints().size());
            // Clearing the level also ends editor mode and empties the client cache.
            MC.clearLevel();
            assertFalse(LootPointEditor.isEditorMode());
            assertTrue(ClientLootPointCache.getAllPoints().isEmpty());
        }
    }

    @Test
    void markersAreDrawnInTheirFrameWithEachEdgeAsItsNormal() {
        try (TestGame g = editing()) {
            look(-90);
            MC.pressKey(GLFW_KEY_P, GLFW_PRESS);
            MC.renderFrame(0, 0);
            MultiBufferSource.BufferSource source = MC.m_91269_().m_110104_();
            List<BufferBuilder.Vertex> vs = source.vertices(RenderType.f_110371_);
            // 24 vertices in this render type for the one marker, so 12 line pieces of two
            // vertices each.
            assertEquals(24, vs.size());
            assertEquals(24, source.drawn.get(RenderType.f_110371_), "drawn in this frame");
            for (int i = 0; i < vs.size(); i++) {
                // `i & ~1` and `i | 1` are the two ends of the piece holding vertex i; for i = 5
                // they are vertices 4 and 5.
                BufferBuilder.Vertex a = vs.get(i & ~1), b = vs.get(i | 1), v = vs.get(i);
                // Each vertex's normal must be twice its piece's end-minus-start vector, for both
                // ends alike.
                assertArrayEquals(new float[] {(float) (b.x() - a.x()) * 2, (float) (b.y() - a.y()) * 2, (float) (b.z() - a.z()) * 2},
                        new float[] {v.nx(), v.ny(), v.nz()}, 1e-5f);
            }
        }
    }
}
