package com.zendania.point;

import com.zendania.ZendaNiaMod;
import com.zendania.config.ModConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Input handling for loot point editor mode.
 * Dragging rules (no gravity):
 *   If looking at a BLOCK → snap to block surface; else move on an axis-aligned plane through the point.
 *   Updates are sent once per 3-tick interval (not every frame), and the moves not yet sent when the drag ends.
 */
@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class LootPointEditor {

    private static boolean editorMode = false;
    private static UUID selectedPointId = null;
    private static boolean dragging = false;
    private static Vec3 dragLastFrame = null;
    // Which plane the drag moves on
    private static int dragFace = 0; // 0=horizontal (constant y), 1=vertical (constant x), 2=vertical (constant z)
    private static int dragTickCounter = 0;
    // Whether the last drag target was a block hit rather than a point on the drag plane
    private static boolean dragOnBlock = false;

    /**
     * Half the edge of the cube used to pick a point, giving a 1×1×1 box centred on it.
     */
    private static final double PICKUP_HALF = 0.5;

    // ---------------------------------------------------------------
    // Creative mode exit
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The event comes on the server thread for any player: only the local player's change
        // counts, and the state is cleared on the client thread.
        if (editorMode && event.getNewGameMode() != GameType.CREATIVE && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(event.getEntity().m_20148_())) {
            mc.execute(() -> { editorMode = false; selectedPointId = null; dragging = false; dragLastFrame = null; });
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Keys typed into an open screen (chat, a text field) are not editor keys.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        if (event.getKey() == GLFW.GLFW_KEY_B && event.getAction() == GLFW.GLFW_PRESS) {
            if (!isHoldingWand() || mc.f_91072_.m_105295_() != GameType.CREATIVE) return;
            editorMode = !editorMode;
            if (editorMode) {
                // Syncing is requested only when an integrated server is present and the player is
                // found on it. Otherwise nothing is requested here.
                syncRequest();
                // Entering the editor preselects the point under the crosshair, if any.
                LootPoint auto = raycastPoint(mc);
                if (auto != null) selectedPointId = auto.id;
            } else {
                selectedPointId = null; dragging = false; dragLastFrame = null;
            }
            mc.f_91074_.m_5661_(Component.m_237113_(
                "§6[Editor] " + (editorMode ? "§aEntered" : "§cExited")), true);
        }

        if (event.getKey() == GLFW.GLFW_KEY_P && event.getAction() == GLFW.GLFW_PRESS && editorMode && isHoldingWand()) {
            addPointAtCrosshair(mc);
        }

        if (event.getKey() == GLFW.GLFW_KEY_DELETE && event.getAction() == GLFW.GLFW_PRESS && editorMode && selectedPointId != null) {
            ZendaNiaMod.CHANNEL.sendToServer(new CRemoveLootPointPacket(selectedPointId));
            // Selection and drag are cleared locally right away, without waiting for the server.
            selectedPointId = null; dragging = false;
            mc.f_91074_.m_5661_(Component.m_237113_("§cDeleted loot point"), true);
        }
    }

    private static void syncRequest() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() != null) {
            IntegratedServer server = mc.m_91092_();
            UUID id = mc.f_91074_.m_20148_();
            // The server's players and levels are read on its own thread.
            server.execute(() -> {
                ServerPlayer player = server.m_6846_().m_11259_(id);
                if (player != null) {
                    ServerLevel level = player.m_284548_();
                    LootPointManager.syncToPlayer(level, player);
                }
            });
        }
    }

    // ---------------------------------------------------------------
    // Mouse
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        boolean leftRelease = event.getAction() == GLFW.GLFW_RELEASE && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        // Mouse input is ignored while any screen is open, except a left release, which always
        // ends a drag.
        if (!leftRelease && (mc.f_91080_ != null || mc.f_91074_ == null || mc.f_91073_ == null)) return;
        if (!leftRelease && (!editorMode || !isHoldingWand())) return;

        if (event.getAction() == GLFW.GLFW_PRESS) {
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                LootPoint hit = raycastPoint(mc);
                if (hit != null) {
                    // Only clicks that hit a point are consumed. Other clicks pass through and
                    // clear the selection.
                    event.setCanceled(true);
                    selectedPointId = hit.id;
                    dragging = true;
                    dragTickCounter = 0;
                    dragFace = detectDragFace(mc, hit);
                    dragLastFrame = computeDragCurrent(mc, hit, dragFace);
                    // Without a starting target there is no baseline for deltas, so no drag is
                    // started.
                    if (dragLastFrame == null) dragging = false;
                } else {
                    selectedPointId = null;
                }
            } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                LootPoint hit = raycastPoint(mc);
                if (hit != null) {
                    event.setCanceled(true);
                    selectedPointId = hit.id;
                    mc.m_91152_(new LootPointConfigScreen(hit));
                }
            }
        } else if (leftRelease) {
            // Moves made since the last update are sent now, or the server would keep an older spot.
            LootPoint sel = dragging && dragTickCounter > 0 ? ClientLootPointCache.getPoint(selectedPointId) : null;
            if (sel != null) sendUpdate(sel);
            dragging = false;
            dragLastFrame = null;
        }
    }

    // ---------------------------------------------------------------
    // Drag face detection
    // ---------------------------------------------------------------

    private static int detectDragFace(Minecraft mc, LootPoint p) {
        Vec3 eye = mc.f_91074_.m_20299_(mc.m_91296_());
        Vec3 look = mc.f_91074_.m_20252_(mc.m_91296_());
        double reach = mc.f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        Vec3 to = eye.m_82549_(look.m_82490_(reach));

        AABB box = new AABB(
            p.x - PICKUP_HALF, p.y - PICKUP_HALF, p.z - PICKUP_HALF,
            p.x + PICKUP_HALF, p.y + PICKUP_HALF, p.z + PICKUP_HALF);
        Optional<Vec3> hitOpt = box.m_82371_(eye, to);
        // If the ray misses the pickup box, the drag falls back to the horizontal plane.
        if (hitOpt.isEmpty()) return 0;

        Vec3 hit = hitOpt.get();
        double dx = hit.f_82479_ - p.x, dy = hit.f_82480_ - p.y, dz = hit.f_82481_ - p.z;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        // Ties go to the horizontal plane, then to constant x. A hit on the top face gives dy=0.5
        // and face 0; a hit at offset (0.5, 0.2, 0.1) gives face 1.
        if (ay >= ax && ay >= az) return 0;
        if (ax >= ay && ax >= az) return 1;
        return 2;
    }

    // ---------------------------------------------------------------
    // Drag tick
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Leaving creative clears all editor state. This is checked every tick as well as in the
        // game-mode event.
        if (editorMode && mc.f_91072_.m_105295_() != GameType.CREATIVE) {
            editorMode = false; selectedPointId = null; dragging = false; dragLastFrame = null;
            return;
        }
        if (!editorMode || !dragging || selectedPointId == null || dragLastFrame == null) return;
        // Drags pause while a screen is open.
        if (mc.f_91080_ != null) return;

        LootPoint sel = ClientLootPointCache.getPoint(selectedPointId);
        // If the selected point is gone from the cache, the drag ends.
        if (sel == null) { dragging = false; return; }

        boolean lastOnBlock = dragOnBlock;
        Vec3 current = computeDragCurrent(mc, sel, dragFace);
        // The point stays put for this tick. dragLastFrame and its kind are kept so the next valid
        // target still yields a delta.
        if (current == null) { dragOnBlock = lastOnBlock; return; }
        // A plane target and a block hit are not comparable: when the target switches between
        // them, the point goes onto the new target (snapping to the block surface).
        if (dragOnBlock != lastOnBlock) dragLastFrame = new Vec3(sel.x, sel.y, sel.z);

        // The point moves by the change in the target since the last tick, not to the target
        // itself, so the offset between cursor and point at grab time is kept.
        sel.x += current.f_82479_ - dragLastFrame.f_82479_;
        sel.y += current.f_82480_ - dragLastFrame.f_82480_;
        sel.z += current.f_82481_ - dragLastFrame.f_82481_;
        dragLastFrame = current;
        dragTickCounter++;

        // The cache is moved every tick, but the server gets an update only on every third tick
        // (and at the release).
        if (dragTickCounter >= 3) {
            dragTickCounter = 0;
            sendUpdate(sel);
        }
    }

    /**
     * Compute drag target position.
     * If looking at a block → return that hit point (snap to block surface).
     * Otherwise → intersect the view ray with the axis-aligned plane chosen by {@code face} through the point.
     */
    private static Vec3 computeDragCurrent(Minecraft mc, LootPoint p, int face) {
        Vec3 eye = mc.f_91074_.m_20299_(mc.m_91296_());
        Vec3 look = mc.f_91074_.m_20252_(mc.m_91296_());
        double reach = mc.f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();

        BlockHitResult blockHit = mc.f_91073_.m_45547_(new ClipContext(
            eye, eye.m_82549_(look.m_82490_(reach)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));

        dragOnBlock = blockHit.m_6662_() == HitResult.Type.BLOCK;
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            // Looking at a block → snap to that surface
            return blockHit.m_82450_();
        }

        // Stay on the plane chosen when the drag started
        switch (face) {
            case 0: return intersectHorizontal(eye, look, p.y);
            case 1: return intersectVert(eye, look, p.x, true);
            case 2: return intersectVert(eye, look, p.z, false);
        }
        return null;
    }

    private static Vec3 intersectHorizontal(Vec3 eye, Vec3 look, double y) {
        // A ray nearly parallel to the plane has no usable intersection. The tick then skips the
        // move and keeps the last frame.
        if (Math.abs(look.f_82480_) < 1e-6) return null;
        // With eye y=70, point y=64 and look y=-0.5, t=12, so the target is 12 look lengths ahead.
        double t = (y - eye.f_82480_) / look.f_82480_;
        // A negative t means the plane lies behind the viewer.
        if (t < 0) return null;
        return new Vec3(eye.f_82479_ + look.f_82479_ * t, y, eye.f_82481_ + look.f_82481_ * t);
    }

    private static Vec3 intersectVert(Vec3 eye, Vec3 look, double constVal, boolean isX) {
        double lv = isX ? look.f_82479_ : look.f_82481_;
        if (Math.abs(lv) < 1e-6) return null;
        double t = (constVal - (isX ? eye.f_82479_ : eye.f_82481_)) / lv;
        if (t < 0) return null;
        double x = eye.f_82479_ + look.f_82479_ * t, y = eye.f_82480_ + look.f_82480_ * t, z = eye.f_82481_ + look.f_82481_ * t;
        return new Vec3(x, y, z);
    }

    private static void sendUpdate(LootPoint sel) {
        // The packet gets its own LootPoint with fields taken from the cache entry, which keeps
        // changing each tick.
        LootPoint updated = new LootPoint();
        updated.id = sel.id; updated.dimension = sel.dimension;
        updated.x = sel.x; updated.y = sel.y; updated.z = sel.z;
        updated.lootTable = sel.lootTable; updated.interval = sel.interval;
        updated.oneTime = sel.oneTime; updated.enabled = sel.enabled;
        updated.lastGenerated = sel.lastGenerated;
        ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(updated));
    }

    // ---------------------------------------------------------------
    // Raycast / add
    // ---------------------------------------------------------------

    private static LootPoint raycastPoint(Minecraft mc) {
        Vec3 from = mc.f_91074_.m_20299_(mc.m_91296_());
        Vec3 look = mc.f_91074_.m_20252_(mc.m_91296_());
        double reach = mc.f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        Vec3 to = from.m_82549_(look.m_82490_(reach));
        LootPoint closest = null;
        // Distances are compared squared. With a reach of 4.5 the start is 20.25, and no hit can
        // be farther since the ray ends at reach.
        double best = reach * reach;
        for (LootPoint p : ClientLootPointCache.getAllPoints()) {
            AABB box = new AABB(
                p.x - PICKUP_HALF, p.y - PICKUP_HALF, p.z - PICKUP_HALF, p.x + PICKUP_HALF, p.y + PICKUP_HALF, p.z + PICKUP_HALF);
            Vec3 hit = box.m_82371_(from, to).orElse(null);
            // The strict comparison means that on equal distance the earlier point in iteration
            // order wins.
            if (hit != null) { double d = from.m_82557_(hit); if (d < best) { best = d; closest = p; } }
        }
        return closest;
    }

    private static void addPointAtCrosshair(Minecraft mc) {
        Vec3 from = mc.f_91074_.m_20299_(mc.m_91296_());
        Vec3 look = mc.f_91074_.m_20252_(mc.m_91296_());
        double reach = mc.f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
            from, from.m_82549_(look.m_82490_(reach)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
        double px, py, pz;
        if (hit.m_6662_() == HitResult.Type.MISS) {
            // With no block in reach, the point is placed 3 units ahead along the look direction.
            Vec3 pos = from.m_82549_(look.m_82490_(3));
            px = pos.f_82479_; py = pos.f_82480_; pz = pos.f_82481_;
        } else {
            Vec3 hp = hit.m_82450_();
            Vec3 n = new Vec3(hit.m_82434_().m_122436_().m_123341_(), hit.m_82434_().m_122436_().m_123342_(), hit.m_82434_().m_122436_().m_123343_());
            // The point is nudged 0.1 off the hit surface along the face direction so it does not
            // sit on or inside the block.
            px = hp.f_82479_ + n.f_82479_ * 0.1; py = hp.f_82480_ + n.f_82480_ * 0.1; pz = hp.f_82481_ + n.f_82481_ * 0.1;
        }
        // New points start with these settings and the configured interval. They are changed later
        // through the config screen.
        ZendaNiaMod.CHANNEL.sendToServer(new CAddLootPointPacket(px, py, pz, new ResourceLocation("minecraft:chests/simple_dungeon"), ModConfig.DEFAULT_POINT_INTERVAL.get(), false));
    }

    private static boolean isHoldingWand() {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack held = mc.f_91074_.m_21205_();
        // An empty hand never counts as the wand.
        if (held.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        return id != null && id.toString().equals(ModConfig.EDITOR_WAND_ITEM.get());
    }

    /**
     * Clears mode, selection and drag state in one step.
     */
    public static void reset() { editorMode = false; selectedPointId = null; dragging = false; dragLastFrame = null; }
    public static boolean isEditorMode() { return editorMode; }
    public static UUID getSelectedPointId() { return selectedPointId; }
}
