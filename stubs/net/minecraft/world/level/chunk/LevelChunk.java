// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk (plain replacement, not the game's code).
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column: the block states set in it (other positions hold the level's default) and its block entities. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level m_62953_() { return level; }
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.m_58901_()) { blockEntities.remove(pos); return null; }
        return be;
    }

    /** Plain host API: the explicitly set states of this column (read-only view), whether it is loaded. */
    public Map<BlockPos, BlockState> getStates() { return Collections.unmodifiableMap(states); }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    /** Stores (or with null clears) the state / block entity at pos; used by Level. */
    public void putState(BlockPos pos, BlockState state) {
        if (state == null) states.remove(pos); else states.put(pos, state);
    }
    public BlockEntity putBlockEntity(BlockPos pos, BlockEntity be) {
        return be == null ? blockEntities.remove(pos) : blockEntities.put(pos, be);
    }
}
