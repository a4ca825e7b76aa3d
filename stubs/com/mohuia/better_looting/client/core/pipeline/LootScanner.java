// Stand-in for the Better Looting mod's com.mohuia.better_looting.client.core.pipeline.LootScanner (plain replacement, not that mod's code).
package com.mohuia.better_looting.client.core.pipeline;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.item.ItemEntity;

public class LootScanner {
    public static final double RANGE = 3.0;

    /** Entries for the item entities within RANGE of the local player in the client level (LootScannerMixin appends at RETURN). */
    public static List<VisualItemEntry> scan() {
        List<VisualItemEntry> out = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return out;
        for (ItemEntity e : mc.f_91073_.m_45976_(ItemEntity.class, mc.f_91074_.m_20191_().m_82400_(RANGE))) {
            if (!e.m_32055_().m_41619_()) out.add(new VisualItemEntry(e.m_32055_()));
        }
        return out;
    }
}
