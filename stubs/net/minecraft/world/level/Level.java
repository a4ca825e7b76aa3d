// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (plain replacement, not the game's code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A level keeping block states and block entities in 16x16 chunk columns (air where unset; with
 * {@link #flat} set, unset blocks with -64 <= y < 0 read as stone), entities in a list, game/day time.
 * Host API (plain names): constructor (dimension, clientSide); {@link #flat}; {@link #loadChunk}/{@link #unloadChunk}/
 * {@link #loadedChunks}; {@link #setGameTime}/{@link #setDayTime}; {@link #getEntities}; {@link #scheduledTicks}.
 * Subclasses (ServerLevel/ClientLevel) override m_7260_ sendBlockUpdated (a no-op here).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    public static final ResourceKey<Level> f_46430_ = key("the_end");
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** When true, unset positions with MIN_Y <= y < 0 hold stone (a flat ground). */
    public boolean flat;
    /** Fluid ticks asked for with m_186469_, in order. */
    public final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime, dayTime;

    public record ScheduledTick(BlockPos pos, Fluid fluid, long dueGameTime) {}

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void setGameTime(long t) { gameTime = t; }
    public void setDayTime(long t) { dayTime = t; }

    // ---- chunks ----
    /** The chunk column at chunk coordinates x, z (created empty, not loaded, when new). */
    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }
    public LevelChunk loadChunk(int x, int z) { LevelChunk c = m_6325_(x, z); c.setLoaded(true); return c; }
    public LevelChunk unloadChunk(int x, int z) { LevelChunk c = m_6325_(x, z); c.setLoaded(false); return c; }
    public List<LevelChunk> loadedChunks() { return chunks.values().stream().filter(LevelChunk::isLoaded).toList(); }
    private LevelChunk chunkAt(BlockPos pos) { return chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)); }

    public boolean m_46749_(BlockPos pos) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y) return false;
        LevelChunk c = chunkAt(pos);
        return c != null && c.isLoaded();
    }

    // ---- blocks ----
    /** What an unset position holds: stone below y=0 when flat, else air. */
    public BlockState defaultState(BlockPos pos) {
        int y = pos.m_123342_();
        return flat && y < 0 && y >= MIN_Y ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        LevelChunk c = chunkAt(pos);
        BlockState s = c == null ? null : c.getStates().get(pos);
        return s != null ? s : defaultState(pos);
    }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Override public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk c = chunkAt(pos);
        return c == null ? null : c.m_7702_(pos);
    }

    /** Sets a block. Flags: 1 neighbours, 2 send to clients (m_7260_), 16 no shape updates, 64 moving. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        LevelChunk chunk = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        chunk.putState(pos, state == defaultState(pos) ? null : state);
        chunk.m_8092_(true);
        boolean blockChanged = old.m_60734_() != state.m_60734_();
        if (!f_46443_) old.m_60753_(this, pos, state, (flags & 64) != 0);
        else if (blockChanged && old.m_155947_()) m_46747_(pos);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = chunk.m_7702_(pos);
            if (be == null) {
                be = eb.m_142194_(pos, state);
                if (be != null) {
                    be.m_142339_(this);
                    chunk.putBlockEntity(pos, be);
                }
            } else {
                be.m_155250_(state);
            }
        }
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos np = pos.m_121945_(dir);
                BlockState ns = m_8055_(np);
                BlockState updated = ns.m_60728_(dir.m_122424_(), state, this, np, pos);
                if (updated != ns) setBlock(np, updated, flags & -34, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Removes the block, leaving its fluid (a waterlogged block leaves water). */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0));
    }

    public void m_46747_(BlockPos pos) {
        LevelChunk c = chunkAt(pos);
        BlockEntity be = c == null ? null : c.putBlockEntity(pos, null);
        if (be != null) be.m_7651_();
    }

    /** Sends a block change to clients; nothing to send from a plain level (ServerLevel mirrors to the client level). */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, fluid, gameTime + delay));
    }

    // ---- entities ----
    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Entities in this level that are not removed (a copy). */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e) && !e.m_5833_() && e.m_20191_().m_82381_(box)) out.add(type.cast(e));
        }
        return out;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }
}
