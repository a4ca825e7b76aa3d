// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (plain replacement, not the game's code).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One canonical state of a block: its property values; behaviour is asked of the block. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.owner = owner; this.values = values; this.table = table;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (cur.equals(value)) return this;
        if (!p.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return table.get(m);
    }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block b) { return owner == b; }
    /**
     * Only this stub's air block counts; the game reads the block's air flag, which cave air and
     * void air also set.
     */
    public boolean m_60795_() { return owner == Blocks.f_50016_; }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public int m_60791_() { return ((BlockBehaviour) owner).lightEmission(this); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(this, level, pos, ctx); }
    public BlockState m_60728_(Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.m_7417_(this, dir, neighbour, level, pos, neighbourPos);
    }
    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.m_6810_(this, level, pos, newState, moving); }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    public boolean m_60629_(BlockPlaceContext ctx) { return owner.m_6864_(this, ctx); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            b.append('[');
            values.forEach((p, v) -> b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(p.m_61708_()).append('=').append(v));
            b.append(']');
        }
        return b.toString();
    }
}
