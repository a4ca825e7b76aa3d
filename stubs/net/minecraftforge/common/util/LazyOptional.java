// Stand-in for Forge 47's net.minecraftforge.common.util.LazyOptional (plain replacement, not Forge's code).
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** A capability handle: resolves its supplier once, and stops answering after invalidate(). */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T resolved;
    private boolean valid;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return valid && getValue() != null; }

    public Optional<T> resolve() { return isPresent() ? Optional.of(getValue()) : Optional.empty(); }

    /**
     * Only clears the flag, whereas Forge's invalidate also notifies listeners added through
     * addListener, which this stub does not have.
     */
    public void invalidate() {
        if (this == EMPTY) return;
        valid = false;
    }

    private T getValue() {
        if (resolved == null && supplier != null) resolved = supplier.get();
        return resolved;
    }
}
