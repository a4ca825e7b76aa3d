// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.AABB (plain replacement, not the game's code).
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Only part of vanilla AABB is present; methods such as deflate, expandTowards and getCenter are
 * absent.
 */
public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    public AABB m_82400_(double d) {
        return new AABB(f_82288_ - d, f_82289_ - d, f_82290_ - d, f_82291_ + d, f_82292_ + d, f_82293_ + d);
    }
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
            && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }
    public boolean m_82390_(Vec3 v) {
        return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
            && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
    }

    /** Point where the segment from-to first enters this box (empty if it misses or starts inside). */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        Hit h = enter(from, to, 1.0);
        return h == null ? Optional.empty() : Optional.of(h.at(from, to));
    }

    /** Nearest entry of the segment into any of the boxes (offset by pos), as a block hit on pos; null if none. */
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        Hit best = null;
        for (AABB b : boxes) {
            Hit h = b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).enter(from, to, best == null ? 1.0 : best.t);
            if (h != null) best = h;
        }
        return best == null ? null : new BlockHitResult(best.at(from, to), best.face, pos, false);
    }

    private record Hit(double t, Direction face) {
        Vec3 at(Vec3 a, Vec3 b) { return a.m_82549_(b.m_82546_(a).m_82490_(t)); }
    }

    // Tests the three faces the segment can enter through; keeps the earliest hit with t <= maxT.
    private Hit enter(Vec3 from, Vec3 to, double maxT) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        Hit best = null;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1.0E-7) continue;
            double plane = d[a] > 0 ? lo[a] : hi[a];
            double t = (plane - o[a]) / d[a];
            if (t < 0 || t > maxT || (best != null && t >= best.t)) continue;
            boolean inside = true;
            for (int b = 0; b < 3; b++) {
                if (b == a) continue;
                double c = o[b] + d[b] * t;
                if (c < lo[b] - 1.0E-7 || c > hi[b] + 1.0E-7) inside = false;
            }
            if (inside) best = new Hit(t, faces[a][d[a] > 0 ? 0 : 1]);
        }
        return best;
    }

    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
