// Stand-in for Forge 47's net.minecraftforge.fml.DistExecutor (plain replacement, not Forge's code).
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInLoader;

public final class DistExecutor {
    private DistExecutor() {}

    /** Runs the supplied runnable only when this process is the given dist (this host is a client). */
    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (StandInLoader.DIST == dist) toRun.get().run();
    }

    public interface SafeRunnable extends Runnable, Serializable {
    }
}
