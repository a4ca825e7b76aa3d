// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape (plain replacement, not the game's code).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a list of block-local boxes (0..1 space). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    /** Ray test of the segment from-to against this shape placed at pos; null when it misses. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.m_82546_(from);
        if (d.m_82557_(Vec3.f_82478_) < 1.0E-7) return null;
        Vec3 local = from.m_82520_(-pos.m_123341_(), -pos.m_123342_(), -pos.m_123343_());
        for (AABB b : boxes) {
            if (b.m_82390_(local)) {
                return new BlockHitResult(from, net.minecraft.core.Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_).m_122424_(), pos, true);
            }
        }
        return AABB.m_82342_(boxes, from, to, pos);
    }
}
