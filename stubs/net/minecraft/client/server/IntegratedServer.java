// Stand-in for Minecraft 1.20.1's net.minecraft.client.server.IntegratedServer (plain replacement, not the game's code).
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The single-player server, living in the same JVM as the client. Host API (plain names):
 * {@link #start(Path)}, {@link #joinPlayer(String, GameType)}, {@link #tick()} (server tick, then one client tick),
 * {@link #runCommand(ServerPlayer, String)}, {@link #stop()}.
 */
public class IntegratedServer extends MinecraftServer {
    /** Chunks within this many chunks of 0,0 (a square) are loaded in every level. */
    public static final int CHUNK_RADIUS = 4;

    protected IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    /**
     * Loads the mod (once per JVM), stops a running server, then starts a server on worldDir: overworld (flat stone
     * below y=0), nether and end with the chunks around 0,0 loaded; posts RegisterCommandsEvent, LevelEvent.Load per
     * level and ChunkEvent.Load per loaded chunk; runs the first tick, as the game does before a player can join.
     */
    public static IntegratedServer start(Path worldDir) {
        StandInLoader.load();
        if (ServerLifecycleHooks.getCurrentServer() instanceof IntegratedServer running) running.stop();
        IntegratedServer server = new IntegratedServer(worldDir);
        for (ResourceKey<Level> dim : java.util.List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            ServerLevel level = new ServerLevel(server, dim);
            level.flat = dim == Level.f_46428_;
            for (int x = -CHUNK_RADIUS; x <= CHUNK_RADIUS; x++) {
                for (int z = -CHUNK_RADIUS; z <= CHUNK_RADIUS; z++) level.loadChunk(x, z);
            }
            server.levels.put(dim, level);
        }
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.m_91087_().setSingleplayerServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
            for (LevelChunk chunk : level.loadedChunks()) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        }
        server.tick();
        return server;
    }

    /**
     * Puts a new player at 0.5, 0, 0.5 in the overworld, and makes it the client's player (LocalPlayer in a
     * ClientLevel holding a copy of the loaded chunks, game mode set); posts PlayerLoggedInEvent.
     */
    public synchronized ServerPlayer joinPlayer(String name, GameType mode) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, name, mode);
        player.m_6034_(0.5, 0, 0.5);
        level.m_7967_(player);
        m_6846_().add(player);

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(level.m_46472_());
        mc.f_91073_ = clientLevel;
        level.sendChunksTo(clientLevel);
        LocalPlayer local = new LocalPlayer(clientLevel, name);
        local.m_6034_(0.5, 0, 0.5);
        clientLevel.m_7967_(local);
        mc.f_91072_ = new MultiPlayerGameMode(mc);
        mc.f_91072_.setLocalMode(mode);
        mc.f_91074_ = local;

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** One server tick, then one client tick while this server is the client's. */
    @Override
    public synchronized void tick() {
        super.tick();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() == this) mc.tick();
    }

    /** Runs text (leading '/' optional) as typed by the player; errors are sent to the player. */
    public synchronized int runCommand(ServerPlayer player, String command) {
        return getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Posts ServerStoppingEvent, LevelEvent.Unload per level, GameShuttingDownEvent; detaches from the client. */
    public synchronized void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() == this) {
            mc.clearLevel();
            mc.setSingleplayerServer(null);
        }
    }
}
