/*
 * On each right-click on a block, works out which item visual shown on a ground or wall loot chest
 * the player's look ray hits. It then asks the server through ZendaNiaMod.CHANNEL to pick up that
 * visual, sending its index in the chest's render data. When no visual is hit, a second ray test
 * looks for an entity nearer than the clicked block and hands the click to mc.f_91072_.m_105226_
 * instead. Either path cancels the event once it acts. The throttle map and its cleanup counter
 * are read and written only by onRightClickBlock in this class.
 */
package com.zendania.event;

import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlock;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ModConfig;
import com.zendania.network.CPickupItemVisualPacket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class ClientEvents {

    /**
     * Holds the last pickup request time per chest position for the 200 ms repeat throttle.
     * Entries older than 5000 ms are pruned every 100 right-clicks, so the map does not keep every
     * chest ever clicked. Concurrent, since the integrated server's thread prunes it too.
     */
    private static final Map<BlockPos, Long> lastPickupTime = new ConcurrentHashMap<>();

    /**
     * Counts every RightClickBlock event, including ones that stop at the f_46443_ check, and is
     * reset to 0 on reaching 100, so the map prune runs once per 100 events.
     */
    private static int pickupCleanupCounter = 0;

    /**
     * Only prints a line to standard output when the setup event arrives; no client state is
     * prepared here.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        System.out.println("ClientEvents.onClientSetup executed");
    }

    /**
     * Pruning runs first on every call, and the rest proceeds only when the level's f_46443_ flag
     * is true. The block entity at the clicked position decides which hover test runs. A result of
     * -1, from either test or from any other kind of block entity, falls through to the entity
     * check.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {

        pickupCleanupCounter++;

        if (pickupCleanupCounter >= 100) {
            pickupCleanupCounter = 0;

            // Example: at now = 12,000 ms the cutoff is 7,000, so a chest last clicked at 6,900 is
            // removed and one at 7,100 stays.
            long cutoff = System.currentTimeMillis() - 5000;

            lastPickupTime.values().removeIf(v -> v < cutoff);
        }

        if (!event.getLevel().f_46443_) return;

        BlockEntity be = event.getLevel().m_7702_(event.getPos());

        int hoveredIndex = -1;

        Minecraft mc = Minecraft.m_91087_();

        if (be instanceof LootChestBlockEntity chest) {
            // Both hover tests get mc.f_91074_ as the Player and mc.m_91296_() as the partial
            // tick, the same values rayTraceEntity reads for itself.
            hoveredIndex = getHoveredVisualGround(chest, chest.getRenderData(), mc.f_91074_, mc.m_91296_());
        } else if (be instanceof WallLootChestBlockEntity wallChest) {
            hoveredIndex = getHoveredVisualWall(wallChest, wallChest.getRenderData(), mc.f_91074_, mc.m_91296_());
        }

        if (hoveredIndex != -1) {
            long now = System.currentTimeMillis();

            Long last = lastPickupTime.get(event.getPos());

            // A repeat within 200 ms at the same position sends nothing.
            if (last == null || now - last > 200) {
                // The time is stored before sending, keyed by the event's position. Example: a
                // click at 1,000 ms sends, one at 1,150 ms is dropped since 150 is not above 200,
                // and one at 1,201 ms sends again.
                lastPickupTime.put(event.getPos(), now);

                // The index counts inactive entries too, since the hover tests skip them without
                // renumbering.
                ZendaNiaMod.CHANNEL.sendToServer(new CPickupItemVisualPacket(event.getPos(), hoveredIndex));
            }

            // Cancelling happens even when the throttle dropped the packet, so a rapid repeat
            // click on a visual still stops the event.
            event.setCanceled(true);
        } else {
            // No loot detected - check for entity under crosshair
            EntityHitResult entityHit = rayTraceEntity(mc, event.getHitVec().m_82450_());
            // An entity counts only when rayTraceEntity found one nearer than both the reach limit
            // and the block hit point from event.getHitVec().m_82450_(). Otherwise the event is
            // left uncancelled.
            if (entityHit != null) {
                // Manually trigger entity interaction
                mc.f_91072_.m_105226_(mc.f_91074_, entityHit.m_82443_(), event.getHand());
                // Cancelling here keeps the same right-click from going on to the block that was
                // hit.
                event.setCanceled(true);
            }
        }
    }

    /**
     * Ray trace to find an entity under the crosshair
     */
    private static EntityHitResult rayTraceEntity(Minecraft mc, Vec3 blockHit) {
        // Returns null when mc.f_91074_ or mc.f_91073_ is null, as every later step reads both.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;

        Vec3 eye = mc.f_91074_.m_20299_(mc.m_91296_());
        Vec3 look = mc.f_91074_.m_20252_(mc.m_91296_());
        // reach is the value of the ForgeMod.BLOCK_REACH attribute on mc.f_91074_. It both fixes
        // the ray end and seeds the distance limit below.
        double reach = mc.f_91074_.m_21051_(ForgeMod.BLOCK_REACH.get()).m_22135_();
        Vec3 end = eye.m_82549_(look.m_82490_(reach));

        EntityHitResult closest = null;
        // Distances are compared squared, and starting at reach * reach rejects hits beyond reach.
        // Example: reach 4.5 gives a limit of 20.25. Entities behind the clicked block's hit are
        // rejected too.
        double closestDist = Math.min(reach * reach, eye.m_82557_(blockHit));

        // Only entities found in this region, grown by m_82400_(2.0) around eye and end, are
        // tested.
        AABB searchBox = new AABB(eye, end).m_82400_(2.0);
        
        // mc.f_91074_ is passed as the entity to leave out, and the filter keeps only entities
        // where m_5833_() is false and m_6087_() is true.
        for (Entity e : mc.f_91073_.m_6249_(mc.f_91074_, searchBox, en -> !en.m_5833_() && en.m_6087_())) {
            AABB box = e.m_20191_();
            // An empty Optional from m_82371_ skips the entity.
            Vec3 hit = box.m_82371_(eye, end).orElse(null);
            if (hit != null) {
                double dist = eye.m_82557_(hit);
                // Each accepted hit lowers closestDist, so later entities must be nearer still.
                // Strict less-than keeps the first entity listed on a tie.
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = new EntityHitResult(e, hit);
                }
            }
        }

        // null means no entity was nearer than both limits.
        return closest;
    }

    /**
     * Returns the index in renderData of the active visual whose box the look ray meets nearest
     * the eye, or -1. The whole list yields -1 when the player stands farther than
     * ModConfig.getPickupDistance() from the block centre. Example: with a distance of 5, offsets
     * (3, 4, 0) give exactly 5 and pass, while (3, 4, 1) give about 5.10 and fail.
     */
    private static int getHoveredVisualGround(
            LootChestBlockEntity blockEntity,
            List<LootChestBlockEntity.ItemRenderData> renderData,
            Player player,
            float partialTick
    ) {
        if (player == null || renderData.isEmpty()) return -1;

        double maxDist = ModConfig.getPickupDistance();

        double dx = player.m_20185_() - (blockEntity.m_58899_().m_123341_() + 0.5);
        double dy = player.m_20186_() - (blockEntity.m_58899_().m_123342_() + 0.5);
        double dz = player.m_20189_() - (blockEntity.m_58899_().m_123343_() + 0.5);

        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDist) return -1;

        Vec3 eyePos = player.m_20299_(partialTick);
        Vec3 lookVec = player.m_20252_(partialTick);
        // The ray factor 8.0 is fixed and does not follow the pickup distance.
        Vec3 rayEnd = eyePos.m_82549_(lookVec.m_82490_(8.0));

        double closestDist = Double.MAX_VALUE;
        int closestIndex = -1;

        float baseScale = 0.6f;

        for (int i = 0; i < renderData.size(); i++) {
            LootChestBlockEntity.ItemRenderData data = renderData.get(i);

            // Inactive entries are skipped but i still advances, so the returned index points into
            // the full list.
            if (!data.active) continue;

            // The item's registry key, as text, selects the per-item scale from ModConfig.
            String itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();

            float customScale = ModConfig.getScale(itemId);
            float finalScale = baseScale * customScale;

            // Example: base 0.6 at a custom scale of 1.0 gives a half size of 0.5 * 0.6 * 0.8 =
            // 0.24, a cube 0.48 blocks wide.
            double halfSize = 0.5 * finalScale * 0.8;

            double worldX = blockEntity.m_58899_().m_123341_() + 0.5 + data.offsetX;
            // The box centre sits 0.05 above the block's base plus offsetY, while x and z start at
            // the block centre plus their offsets.
            double worldY = blockEntity.m_58899_().m_123342_() + 0.05 + data.offsetY;
            double worldZ = blockEntity.m_58899_().m_123343_() + 0.5 + data.offsetZ;

            AABB aabb = new AABB(
                    worldX - halfSize, worldY - halfSize, worldZ - halfSize,
                    worldX + halfSize, worldY + halfSize, worldZ + halfSize
            );

            Vec3 hit = aabb.m_82371_(eyePos, rayEnd).orElse(null);

            if (hit != null) {
                double dist = eyePos.m_82557_(hit);

                // Distances are squared. Strict less-than keeps the lower index when two boxes are
                // hit at equal distance.
                if (dist < closestDist) {
                    closestDist = dist;
                    closestIndex = i;
                }
            }
        }

        return closestIndex;
    }

    /**
     * Same result and distance rules as getHoveredVisualGround, but each box is placed against the
     * side named by the block state's WallLootChestBlock.FACING value.
     */
    private static int getHoveredVisualWall(
            WallLootChestBlockEntity blockEntity,
            List<WallLootChestBlockEntity.ItemRenderData> renderData,
            Player player,
            float partialTick
    ) {
        if (player == null || renderData.isEmpty()) return -1;

        double maxDist = ModConfig.getPickupDistance();

        double dx = player.m_20185_() - (blockEntity.m_58899_().m_123341_() + 0.5);
        double dy = player.m_20186_() - (blockEntity.m_58899_().m_123342_() + 0.5);
        double dz = player.m_20189_() - (blockEntity.m_58899_().m_123343_() + 0.5);

        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDist) return -1;

        Vec3 eyePos = player.m_20299_(partialTick);
        Vec3 lookVec = player.m_20252_(partialTick);
        Vec3 rayEnd = eyePos.m_82549_(lookVec.m_82490_(8.0));

        double closestDist = Double.MAX_VALUE;
        int closestIndex = -1;

        BlockState state = blockEntity.m_58900_();

        Direction facing = state.m_61143_(WallLootChestBlock.FACING);

        // With a custom scale of 1.0 the half size is 0.5 * 0.5 * 0.8 = 0.2.
        float baseScale = 0.5f;

        for (int i = 0; i < renderData.size(); i++) {
            WallLootChestBlockEntity.ItemRenderData data = renderData.get(i);

            if (!data.active) continue;

            String itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();

            float customScale = ModConfig.getScale(itemId);
            float finalScale = baseScale * customScale;

            double halfSize = 0.5 * finalScale * 0.8;

            double worldX = blockEntity.m_58899_().m_123341_() + 0.5;
            double worldY = blockEntity.m_58899_().m_123342_() + 0.5;
            double worldZ = blockEntity.m_58899_().m_123343_() + 0.5;

            // For NORTH and SOUTH, offsetZ moves the box vertically and depthOffset sets worldZ.
            // WEST and EAST do the same along worldX, with offsetX as height. Example: a block at
            // z = 10 with depthOffset 0.1 puts the box at z = 10.1 facing NORTH and 10.9 facing
            // SOUTH. Any other facing leaves the box at the block centre.
            switch (facing) {
                case NORTH -> {
                    worldX += data.offsetX;
                    worldY += data.offsetZ;
                    worldZ = blockEntity.m_58899_().m_123343_() + data.depthOffset;
                }
                case SOUTH -> {
                    worldX += data.offsetX;
                    worldY += data.offsetZ;
                    worldZ = blockEntity.m_58899_().m_123343_() + 1.0 - data.depthOffset;
                }
                case WEST -> {
                    worldX = blockEntity.m_58899_().m_123341_() + data.depthOffset;
                    worldY += data.offsetX;
                    worldZ += data.offsetZ;
                }
                case EAST -> {
                    worldX = blockEntity.m_58899_().m_123341_() + 1.0 - data.depthOffset;
                    worldY += data.offsetX;
                    worldZ += data.offsetZ;
                }
            }

            AABB aabb = new AABB(
                    worldX - halfSize, worldY - halfSize, worldZ - halfSize,
                    worldX + halfSize, worldY + halfSize, worldZ + halfSize
            );

            Vec3 hit = aabb.m_82371_(eyePos, rayEnd).orElse(null);

            if (hit != null) {
                double dist = eyePos.m_82557_(hit);

                if (dist < closestDist) {
                    closestDist = dist;
                    closestIndex = i;
                }
            }
        }

        return closestIndex;
    }
}
