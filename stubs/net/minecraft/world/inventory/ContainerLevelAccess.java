// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ContainerLevelAccess (plain replacement, not the game's code).
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    /** NULL: no level, evaluate gives empty. */
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    /** create(level, pos) */
    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            // The game wraps the result with Optional.of, so a null result throws; this stub gives
            // an empty Optional instead.
            @Override public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f) { return Optional.ofNullable(f.apply(level, pos)); }
        };
    }

    /** evaluate(f) */
    <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f);

    /** evaluate(f, default) */
    default <T> T m_39299_(BiFunction<Level, BlockPos, T> f, T defaultValue) { return m_6721_(f).orElse(defaultValue); }

    /** execute */
    default void m_39292_(BiConsumer<Level, BlockPos> c) { m_6721_((l, p) -> { c.accept(l, p); return Optional.empty(); }); }
}
