/*
 * Draws the name or full tooltip of the loot-chest visual that the look ray hits in the block from
 * mc.f_91077_, after the crosshair overlay. Detection runs at most once per
 * ModConfig.getHoverNameRefreshInterval() milliseconds, or at once when the targeted block
 * changes. Its result is kept in static fields that every frame draws from until the next
 * detection. detectHoveredItem finds the visual through the two hover tests, and onRenderGui
 * builds the tooltip lines. drawName or drawTooltip then paint from that cache, chosen by
 * mc.f_91074_.m_6144_().
 */
package com.zendania.event;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlock;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class HoverNameRenderer {

    // Cache for detection throttling
    private static long lastDetectionTime = 0;
    /**
     * Holds the block targeted at the last detection, or null when mc.f_91077_ was not a
     * BlockHitResult then; a different non-null position forces a new detection.
     */
    private static BlockPos lastBlockPos = null;
    /**
     * Holds the stack found at the last detection, with its amount set from the visual's stored
     * amount, or ItemStack.f_41583_ when detection found nothing.
     */
    private static ItemStack cachedStack = ItemStack.f_41583_;
    /**
     * Lines built from cachedStack at the same detection, empty whenever cachedStack is m_41619_;
     * only drawTooltip reads them.
     */
    private static List<FormattedCharSequence> cachedTooltip = List.of();

    /**
     * Between detections the cached stack and lines are drawn unchanged. So a visual picked up
     * meanwhile can stay on screen for up to one refresh interval unless the targeted block
     * changes.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        // The event comes once per overlay layer; only the crosshair's is used, so the text is
        // drawn once a frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The config switch is checked every frame, so turning it off hides the text at once while
        // the cache is left as it was.
        if (!ModConfig.isHoverNameEnabled()) return;

        long now = System.currentTimeMillis();

        // Check detection refresh interval
        boolean shouldDetect = now - lastDetectionTime >= ModConfig.getHoverNameRefreshInterval();

        // Always detect if block position changed (for instant response)
        HitResult hit = mc.f_91077_;
        // Stays null when the hit is not a BlockHitResult, so such a hit never forces a refresh on
        // its own.
        BlockPos currentBlockPos = null;

        if (hit instanceof BlockHitResult blockHit) {
            currentBlockPos = blockHit.m_82425_();
        }

        // If we moved to a new block, force refresh
        if (currentBlockPos != null && !currentBlockPos.equals(lastBlockPos)) {
            shouldDetect = true;
        }

        if (shouldDetect) {
            lastDetectionTime = now;
            // A null stored here makes the next block target, at any position, force detection.
            lastBlockPos = currentBlockPos;
            cachedStack = detectHoveredItem(mc);
            // Lines are rebuilt only when the detected stack is not m_41619_. Otherwise the empty
            // list is stored, so drawTooltip returns early.
            if (!cachedStack.m_41619_()) {
                // Build the tooltip lines
                ArrayList<Component> lines = new ArrayList<>(cachedStack.m_41651_(
                    mc.f_91074_, TooltipFlag.Default.f_256752_
                ));
                
                // Add amount line if > 0
                if (cachedStack.m_41613_() > 0) {
                    // The number after "x" is the stored amount that detectHoveredItem put on the
                    // stack, not the amount of the render data's own stack.
                    lines.add(Component.m_237113_("§8x" + cachedStack.m_41613_()));
                }
                
                // Each Component becomes a FormattedCharSequence through m_7532_, so drawTooltip
                // can pass the list straight to GuiGraphics. toList gives an unmodifiable list.
                cachedTooltip = lines.stream()
                    .map(cc -> cc.m_7532_())
                    .toList();
            } else {
                cachedTooltip = List.of();
            }
        }

        // Render
        if (!cachedStack.m_41619_()) {
            // The choice between name and tooltip is made per frame, so it switches without
            // waiting for a new detection.
            if (mc.f_91074_.m_6144_()) {
                // Shift held - show full tooltip
                drawTooltip(event);
            } else {
                // Shift not held - show just name
                drawName(event, cachedStack);
            }
        }
    }

    /**
     * Returns ItemStack.f_41583_ unless the hit is a BlockHitResult within pickup distance whose
     * block entity is a ground or wall loot chest with an active visual under the look ray.
     */
    private static ItemStack detectHoveredItem(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return ItemStack.f_41583_;

        HitResult hit = mc.f_91077_;
        if (hit instanceof BlockHitResult blockHit) {
            BlockPos pos = blockHit.m_82425_();

            // Range check using pickup distance
            double distSq = mc.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Squared values avoid a root. Example: a pickup distance of 5 allows a squared
            // distance up to 25 from the block centre, so 26 fails. The hover tests then repeat a
            // distance check of their own with Math.sqrt.
            if (distSq > ModConfig.getPickupDistance() * ModConfig.getPickupDistance()) {
                return ItemStack.f_41583_;
            }

            BlockEntity be = mc.f_91073_.m_7702_(pos);
            // The partial tick is read once and given to whichever hover test runs.
            float partialTick = mc.m_91296_();

            if (be instanceof LootChestBlockEntity chest) {
                int idx = getHoveredVisualGround(chest, chest.getRenderData(), mc.f_91074_, partialTick);
                // The index is checked against the list size before get; -1 means no active visual
                // was hit.
                if (idx != -1 && idx < chest.getRenderData().size()) {
                    LootChestBlockEntity.ItemRenderData data = chest.getRenderData().get(idx);
                    ItemStack s = data.stack.m_41777_();
                    s.m_41764_(data.amount); // Show the stored amount
                    return s;
                }
            } else if (be instanceof WallLootChestBlockEntity wallChest) {
                int idx = getHoveredVisualWall(wallChest, wallChest.getRenderData(), mc.f_91074_, partialTick);
                if (idx != -1 && idx < wallChest.getRenderData().size()) {
                    WallLootChestBlockEntity.ItemRenderData data = wallChest.getRenderData().get(idx);
                    ItemStack s = data.stack.m_41777_();
                    s.m_41764_(data.amount);
                    return s;
                }
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Centres the name horizontally and places it 20 below the screen middle. Example: a width of
     * 320, a height of 240 and a text width of 60 give x = 160 - 30 = 130 and y = 140.
     */
    private static void drawName(RenderGuiOverlayEvent.Post event, ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics gui = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        // The name comes from the stack passed in, not from cachedTooltip, so the amount line is
        // not shown here.
        String name = stack.m_41786_().getString();
        int x = screenWidth / 2 - mc.f_91062_.m_92895_(name) / 2;
        int y = screenHeight / 2 + 20;

        // Draw with semi-transparency
        gui.m_280488_(mc.f_91062_, name, x, y, 0xCCFFFFFF);
    }

    private static void drawTooltip(RenderGuiOverlayEvent.Post event) {
        if (cachedTooltip.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics gui = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        // Offset tooltip to bottom-right of center
        int x = screenWidth / 2 + 8;
        int y = screenHeight / 2 + 8;

        // Draw the formatted tooltip
        gui.m_280245_(mc.f_91062_, cachedTooltip, x, y);
    }

    // --- RAYTRACING COPIES ---
    // Same logic as in ClientEvents

    private static int getHoveredVisualGround(
            LootChestBlockEntity blockEntity,
            List<LootChestBlockEntity.ItemRenderData> renderData,
            Player player,
            float partialTick
    ) {
        // Returns -1 for a null player, an empty list, or a player farther from the block centre
        // than the pickup distance. Example: with a distance of 4, offsets (2, 3, 2) give about
        // 4.12 and are rejected.
        if (player == null || renderData.isEmpty()) return -1;

        double maxDist = ModConfig.getPickupDistance();

        double dx = player.m_20185_() - (blockEntity.m_58899_().m_123341_() + 0.5);
        double dy = player.m_20186_() - (blockEntity.m_58899_().m_123342_() + 0.5);
        double dz = player.m_20189_() - (blockEntity.m_58899_().m_123343_() + 0.5);

        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDist) return -1;

        Vec3 eyePos = player.m_20299_(partialTick);
        Vec3 lookVec = player.m_20252_(partialTick);
        // The ray factor of 8.0 is fixed, so the ray length does not shrink with a smaller pickup
        // distance.
        Vec3 rayEnd = eyePos.m_82549_(lookVec.m_82490_(8.0));

        double closestDist = Double.MAX_VALUE;
        int closestIndex = -1;
        float baseScale = 0.6f;

        for (int i = 0; i < renderData.size(); i++) {
            LootChestBlockEntity.ItemRenderData data = renderData.get(i);
            // Skipping leaves i counting through the full list, so the index matches the list that
            // detectHoveredItem reads back with get.
            if (!data.active) continue;

            String itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();
            float customScale = ModConfig.getScale(itemId);
            float finalScale = baseScale * customScale;

            // Example: a custom scale of 2.0 gives 0.5 * 1.2 * 0.8 = 0.48 as the half size, a box
            // 0.96 blocks wide.
            double halfSize = 0.5 * finalScale * 0.8;

            double worldX = blockEntity.m_58899_().m_123341_() + 0.5 + data.offsetX;
            // Example: a block at y = 64 with offsetY 0.3 centres the box at 64.35.
            double worldY = blockEntity.m_58899_().m_123342_() + 0.05 + data.offsetY;
            double worldZ = blockEntity.m_58899_().m_123343_() + 0.5 + data.offsetZ;

            AABB aabb = new AABB(
                    worldX - halfSize, worldY - halfSize, worldZ - halfSize,
                    worldX + halfSize, worldY + halfSize, worldZ + halfSize
            );

            Vec3 hit = aabb.m_82371_(eyePos, rayEnd).orElse(null);
            if (hit != null) {
                double dist = eyePos.m_82557_(hit);
                // Only a strictly nearer squared distance replaces the best, so ties go to the
                // lower index.
                if (dist < closestDist) {
                    closestDist = dist;
                    closestIndex = i;
                }
            }
        }
        return closestIndex;
    }

    /**
     * Returns the nearest hit index for a wall chest under the same distance and ray rules as the
     * ground version, with box placement taken from the block state's FACING value.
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

        float baseScale = 0.5f;

        for (int i = 0; i < renderData.size(); i++) {
            WallLootChestBlockEntity.ItemRenderData data = renderData.get(i);
            if (!data.active) continue;

            String itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();
            float customScale = ModConfig.getScale(itemId);
            float finalScale = baseScale * customScale;

            // Example: a custom scale of 1.5 gives 0.5 * 0.75 * 0.8 = 0.3 as the half size.
            double halfSize = 0.5 * finalScale * 0.8;

            double worldX = blockEntity.m_58899_().m_123341_() + 0.5;
            double worldY = blockEntity.m_58899_().m_123342_() + 0.5;
            double worldZ = blockEntity.m_58899_().m_123343_() + 0.5;

            // Height comes from offsetZ when facing NORTH or SOUTH, and from offsetX when facing
            // WEST or EAST. Example: a block at x = 20 with depthOffset 0.15 puts the box centre
            // at x = 20.85 facing EAST and 20.15 facing WEST. Facings outside these four keep the
            // block centre.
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

            // A box the ray misses gives an empty Optional and is skipped.
            Vec3 hit = aabb.m_82371_(eyePos, rayEnd).orElse(null);
            if (hit != null) {
                double dist = eyePos.m_82557_(hit);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestIndex = i;
                }
            }
        }
        // -1 when the ray meets no active visual's box.
        return closestIndex;
    }
}
