// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (plain replacement, not the game's code; no window, no rendering).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window(854, 480);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private IntegratedServer singleplayerServer;
    private float partialTick = 1.0F;
    private static final int FULL_BRIGHT = 0xF000F0, NO_OVERLAY = 655360;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    /** Set by renderFrame: the block whose outline was drawn that frame, or null. */
    public BlockPos highlightedBlock;

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public float m_91296_() {
        return partialTick;
    }

    /** Runs a task on the client's thread; the stand-in's client and server share one thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Host: the integrated server this client plays on (null when none). */
    public void setSingleplayerServer(IntegratedServer server) {
        singleplayerServer = server;
    }

    /** Host: the frame's partial tick (default 1, i.e. entities at their current position). */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    /** Host: one client tick - ClientTickEvent START, crosshair pick, screen tick, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        pick();
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host: sets f_91077_ to the block under the crosshair within the player's block reach (a miss result when none). */
    public void pick() {
        if (f_91074_ == null || f_91073_ == null) {
            f_91077_ = null;
            return;
        }
        Vec3 eye = f_91074_.m_20299_(partialTick);
        double reach = f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        Vec3 end = eye.m_82549_(f_91074_.m_20252_(partialTick).m_82490_(reach));
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
    }

    /**
     * Host: one frame without a window. Clears the recorded buffers and item renders, then with a player and level:
     * posts RenderLevelStageEvent for every stage (camera at the player's eye; after AFTER_ENTITIES the block
     * entities within 64 blocks are drawn by their registered renderers, translated relative to the camera),
     * posts RenderHighlightEvent.Block for a block hit (highlightedBlock = its pos unless cancelled) and
     * RenderGuiOverlayEvent.Post once per vanilla overlay layer; finally renders the open screen. Returns the frame's GuiGraphics.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics gui = new GuiGraphics();
        renderBuffers.m_110104_().clear();
        itemRenderer.rendered.clear();
        highlightedBlock = null;
        if (f_91074_ != null && f_91073_ != null) {
            Camera camera = new Camera();
            camera.setPosition(f_91074_.m_20299_(partialTick));
            PoseStack pose = new PoseStack();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
                if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) renderBlockEntities(camera.m_90583_(), pose);
            }
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                    && !MinecraftForge.EVENT_BUS.post(new RenderHighlightEvent.Block(hit))) {
                highlightedBlock = hit.m_82425_();
            }
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, gui, partialTick, new NamedGuiOverlay(overlay.id())));
            }
        }
        if (f_91080_ != null) f_91080_.m_88315_(gui, mouseX, mouseY, partialTick);
        return gui;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntities(Vec3 cam, PoseStack pose) {
        for (LevelChunk chunk : f_91073_.loadedChunks()) {
            for (BlockEntity be : List.copyOf(chunk.m_62954_().values())) {
                BlockPos p = be.m_58899_();
                double dx = p.m_123341_() - cam.f_82479_, dy = p.m_123342_() - cam.f_82480_, dz = p.m_123343_() - cam.f_82481_;
                if (dx * dx + dy * dy + dz * dz > 64 * 64) continue;
                BlockEntityRenderer r = blockEntityRenderers.computeIfAbsent(be.m_58903_(), BlockEntityRenderers::create);
                if (r == null) continue;
                pose.m_85836_();
                pose.m_85837_(dx, dy, dz);
                r.m_6922_(be, partialTick, pose, renderBuffers.m_110104_(), FULL_BRIGHT, NO_OVERLAY);
                pose.m_85849_();
            }
        }
    }

    /** Host: a key event as the keyboard handler sends it (action: GLFW_PRESS / GLFW_RELEASE / GLFW_REPEAT). */
    public void pressKey(int key, int action) {
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, 0));
    }

    /** Host: a mouse button event: InputEvent.MouseButton.Pre (false when cancelled, nothing else happens), then Post. */
    public boolean mouseButton(int button, int action) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0))) return false;
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, 0));
        return true;
    }

    /** Host: leave the world - posts ClientPlayerNetworkEvent.LoggingOut, closes the screen, clears player/level/game mode/hit. */
    public void clearLevel() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        f_91072_ = null;
        f_91077_ = null;
    }
}
