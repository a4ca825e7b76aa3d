// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (plain replacement, not the game's code).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A server level. Host API (plain names): {@link #tick()} (game/day time +1, random ticks),
 * {@link #randomTickSpeed}, {@link #randomTick(BlockPos)}, {@link #loadChunkAndPost}/{@link #unloadChunkAndPost},
 * {@link #sendChunksTo(ClientLevel)}. m_7260_ mirrors the block and its block entity's update tag into the
 * client level of the same dimension.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Random positions ticked per 16x16x16 section per tick (the game rule's default is 3). */
    public int randomTickSpeed = 3;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }

    /** The ServerPlayers in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = clientLevel();
        if (client != null) mirror(client, pos);
    }

    /** The client's level when it shows this dimension, else null. */
    private ClientLevel clientLevel() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() != server) return null;
        ClientLevel client = mc.f_91073_;
        return client != null && client.m_46472_().m_135782_().equals(m_46472_().m_135782_()) ? client : null;
    }

    private void mirror(ClientLevel client, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (client.m_8055_(pos) != state) client.m_7731_(pos, state, 18);
        BlockEntity serverBe = m_7702_(pos);
        BlockEntity clientBe = client.m_7702_(pos);
        if (serverBe != null && clientBe != null) clientBe.handleUpdateTag(serverBe.m_5995_());
    }

    /** Copies the loaded chunks (set blocks, block entity update tags) and the time into the client level. */
    public void sendChunksTo(ClientLevel client) {
        client.flat = flat;
        client.setGameTime(m_46467_());
        client.setDayTime(m_46468_());
        for (LevelChunk chunk : loadedChunks()) {
            client.loadChunk(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            for (BlockPos pos : new ArrayList<>(chunk.getStates().keySet())) mirror(client, pos);
        }
    }

    /** Marks the chunk loaded and posts ChunkEvent.Load. */
    public LevelChunk loadChunkAndPost(int x, int z) {
        LevelChunk chunk = loadChunk(x, z);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        return chunk;
    }

    /** Posts ChunkEvent.Unload and marks the chunk unloaded. */
    public LevelChunk unloadChunkAndPost(int x, int z) {
        LevelChunk chunk = m_6325_(x, z);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        return unloadChunk(x, z);
    }

    /** One level tick: time advances, then random ticks in the sections of loaded chunks holding set blocks. */
    public void tick() {
        setGameTime(m_46467_() + 1);
        setDayTime(m_46468_() + 1);
        ClientLevel client = clientLevel();
        if (client != null) {
            client.setGameTime(m_46467_());
            client.setDayTime(m_46468_());
        }
        if (randomTickSpeed <= 0) return;
        for (LevelChunk chunk : loadedChunks()) {
            Set<Integer> sections = new HashSet<>();
            for (BlockPos pos : chunk.getStates().keySet()) sections.add(pos.m_123342_() >> 4);
            int x0 = chunk.m_7697_().f_45578_ << 4, z0 = chunk.m_7697_().f_45579_ << 4;
            for (int section : sections) {
                for (int i = 0; i < randomTickSpeed; i++) {
                    randomTick(new BlockPos(x0 + f_46441_.m_188503_(16), (section << 4) + f_46441_.m_188503_(16),
                            z0 + f_46441_.m_188503_(16)));
                }
            }
        }
    }

    /** Random-ticks the block at pos if its block asks for random ticks (m_6724_); true when it was ticked. */
    public boolean randomTick(BlockPos pos) {
        BlockState state = m_8055_(pos);
        Block block = state.m_60734_();
        if (!block.m_6724_(state)) return false;
        block.m_213898_(state, this, pos, f_46441_);
        return true;
    }
}
