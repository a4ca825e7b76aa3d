/*
 * Describes one loot point: its UUID, dimension, position, loot table, interval, flags and
 * rotation. toNBT and fromNBT convert between the object and a CompoundTag. The packets carry
 * points in that NBT form, so each key written in toNBT must be read back under the same key and
 * type in fromNBT.
 */
package com.zendania.point;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class LootPoint {
    public UUID id;
    public ResourceLocation dimension;
    public double x, y, z;
    public ResourceLocation lootTable;
    public int interval; // ticks between loot generation
    public boolean oneTime;
    public long lastGenerated;
    public boolean enabled;
    public float pitch, yaw, roll; // rotation

    /**
     * Gives a fresh random UUID, an interval of 24000 ticks and enabled true. dimension and
     * lootTable stay null until something sets them.
     */
    public LootPoint() {
        this.id = UUID.randomUUID();
        this.interval = 24000;
        this.enabled = true;
    }

    /**
     * Here enabled also starts true, while lastGenerated and the three rotation angles stay 0.
     */
    public LootPoint(UUID id, ResourceLocation dimension, double x, double y, double z,
                     ResourceLocation lootTable, int interval, boolean oneTime) {
        this.id = id;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lootTable = lootTable;
        this.interval = interval;
        this.oneTime = oneTime;
        this.enabled = true;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        // dimension and lootTable are written through toString, so both must be non-null before
        // this is called.
        tag.m_128359_("dimension", dimension.toString());
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128359_("lootTable", lootTable.toString());
        tag.m_128405_("interval", interval);
        tag.m_128379_("oneTime", oneTime);
        tag.m_128356_("lastGenerated", lastGenerated);
        tag.m_128379_("enabled", enabled);
        tag.m_128350_("pitch", pitch);
        tag.m_128350_("yaw", yaw);
        tag.m_128350_("roll", roll);
        return tag;
    }

    public static LootPoint fromNBT(CompoundTag tag) {
        // The constructor's random id and defaults are overwritten by the values read below.
        LootPoint p = new LootPoint();
        p.id = tag.m_128342_("id");
        p.dimension = new ResourceLocation(tag.m_128461_("dimension"));
        p.x = tag.m_128459_("x");
        p.y = tag.m_128459_("y");
        p.z = tag.m_128459_("z");
        p.lootTable = new ResourceLocation(tag.m_128461_("lootTable"));
        p.interval = tag.m_128451_("interval");
        p.oneTime = tag.m_128471_("oneTime");
        p.lastGenerated = tag.m_128454_("lastGenerated");
        p.enabled = tag.m_128471_("enabled");
        p.pitch = tag.m_128457_("pitch");
        p.yaw = tag.m_128457_("yaw");
        p.roll = tag.m_128457_("roll");
        return p;
    }
}
