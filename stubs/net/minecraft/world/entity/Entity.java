// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (plain replacement, not the game's code).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, look angles, a width x height box standing on the position, motion, removal, Forge's persistent
 * data and the shift key. The level is fixed at construction; the level's entity list is the level's own.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final Level level;
    private final float width, height;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private UUID uuid = UUID.randomUUID();
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;
    private boolean shiftKeyDown;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /** level */
    public Level m_9236_() { return level; }
    /** getId */
    public int m_19879_() { return id; }
    /** getUUID / setUUID */
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    /** getName */
    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }

    // --- position ---
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** distanceToSqr(x, y, z) / distanceToSqr(entity) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    /** getBbWidth / getBbHeight / getBoundingBox */
    public float m_20205_() { return width; }
    public float m_20206_() { return height; }
    public AABB m_20191_() { return new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0); }

    // --- looking ---
    /** getEyeHeight: 85% of the height unless a subclass says otherwise. */
    public float m_20192_() { return height * 0.85F; }
    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }
    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, m_20188_(), z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** getViewVector(partialTick): unit vector from pitch (xRot, + looks down) and yaw (yRot, 0 looks south). */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    // --- motion ---
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    /** tick */
    public void m_8119_() {}

    // --- state ---
    public boolean m_5833_() { return false; }
    /** isPickable */
    public boolean m_6087_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    /** isCrouching: follows the shift key here. */
    public boolean m_6047_() { return shiftKeyDown; }

    /** interact: nothing by default. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** sendSystemMessage: entities ignore messages unless a subclass shows them. */
    @Override public void m_213846_(Component message) {}

    // --- removal ---
    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** remove(reason) */
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    /** Forge's getPersistentData: a tag kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
