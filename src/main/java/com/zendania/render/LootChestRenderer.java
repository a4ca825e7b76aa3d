/*
 * Draws a loot chest block entity: up to three of its active display items, and an outline for
 * players holding this block's item. Items are placed from their own offsets and yaw, with scale,
 * flip height, allowed flips and extra rotations looked up by registry id in ModConfig,
 * ItemFlipManager and ItemRotationManager. The outline shows only when the player passes the
 * m_7500_ check, holds this block's item and is within RANGE of the block centre. It is a
 * half-height wire box tinted green when the held stack's loot table equals the chest's, red
 * otherwise. Each item pushes and pops the shared pose stack around its own transforms.
 */
package com.zendania.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.LootChestBlockEntity.ItemRenderData;
import com.zendania.config.ItemFlipManager;
import com.zendania.config.ItemRotationManager;
import com.zendania.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LootChestRenderer implements BlockEntityRenderer<LootChestBlockEntity> {

    /**
     * RANGE_SQ lets the outline check compare squared distances without a square root: 32 blocks
     * gives 1024.
     */
    private static final int RANGE = 32;
    private static final int RANGE_SQ = RANGE * RANGE;

    @Override
    public void m_6922_(LootChestBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        var mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        // Creative players holding this block see a green (matching loot table) or red outline
        if (player != null && player.m_7500_()) {
            String heldLootTable = getHeldLootTable(player, blockEntity);
            boolean isHolding = isHoldingThisBlock(player, blockEntity);

            if (isHolding) {
                // Distances are taken to the block centre, hence +0.5 on each axis; offsets of 20,
                // 10 and 10 give 400 + 100 + 100 = 600, inside 1024.
                double dx = player.m_20185_() - (blockEntity.m_58899_().m_123341_() + 0.5);
                double dy = player.m_20186_() - (blockEntity.m_58899_().m_123342_() + 0.5);
                double dz = player.m_20189_() - (blockEntity.m_58899_().m_123343_() + 0.5);
                double distSq = dx * dx + dy * dy + dz * dz;

                if (distSq <= RANGE_SQ) {
                    ResourceLocation blockLootTable = blockEntity.getLootTableId();
                    boolean match = false;

                    // If either loot table is missing, match stays false, so a held block without
                    // a LootTable tag still draws the red outline.
                    if (heldLootTable != null && blockLootTable != null) {
                        match = blockLootTable.toString().equals(heldLootTable);
                    }

                    // The colour is (0, 1, 0) on a match and (1, 0, 0) otherwise, with blue always
                    // zero.
                    renderOutline(poseStack, bufferSource, match ? 0.0f : 1.0f, match ? 1.0f : 0.0f, 0.0f);
                }
            }
        }

        List<ItemRenderData> allData = blockEntity.getRenderData();
        // Filtering into a new list means the later single-item and sublist cuts work on this
        // copy, not on the list getRenderData returned.
        List<ItemRenderData> renderData = new ArrayList<>(allData.size());
        
        for (ItemRenderData itemData : allData) {
            if (itemData.active) {
                renderData.add(itemData);
            }
        }
        
        if (renderData.isEmpty()) {
            return;
        }

        // Beyond the LOD distance only the first item is drawn
        if (player != null &&
                player.m_20275_(blockEntity.m_58899_().m_123341_() + 0.5, 
                        blockEntity.m_58899_().m_123342_() + 0.5,
                        blockEntity.m_58899_().m_123343_() + 0.5) > ModConfig.LOD_DISTANCE.get() *
                        ModConfig.LOD_DISTANCE.get()) {
            // Which item survives at long range depends only on the order getRenderData gives.
            renderData = List.of(renderData.get(0));
        }

        // At most three items are drawn, again keeping list order.
        if (renderData.size() > 3) {
            renderData = renderData.subList(0, 3);
        }

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        for (ItemRenderData data : renderData) {
            poseStack.m_85836_();

            double offsetX = data.offsetX;
            double offsetZ = data.offsetZ;

            // The registry key string is the lookup key for flip height, allowed flips, scale and
            // custom rotation alike.
            String itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();
            Double flipHeight = ItemFlipManager.getHeight(itemId);
            
            // Translation comes before scaling, so offsets are in block units; offsetY 0.1 with a
            // flip height of 0.2 puts the item 0.35 above the base, centred at 0.5 plus its
            // horizontal offsets.
            poseStack.m_85837_(0.5 + offsetX, 0.05 + data.offsetY + (flipHeight != null ? flipHeight : 0), 0.5 + offsetZ);

            float baseScale = 0.6f;
            float customScale = ModConfig.getScale(itemId);
            // A configured scale of 1.5 gives 0.6 × 1.5 = 0.9.
            float finalScale = baseScale * customScale;
            
            poseStack.m_85841_(finalScale, finalScale, finalScale);

            poseStack.m_252781_(Axis.f_252436_.m_252977_(data.rotationYaw));

            // The entry's own flipType applies unless the flip manager lists allowed flips for
            // this item id.
            int effectiveFlip = data.flipType;
            List<Integer> allowedFlips = ItemFlipManager.getAllowedFlips(itemId);
            if (allowedFlips != null && !allowedFlips.isEmpty()) {
                // Deterministic pick so the same item at the same spot keeps its flip
                int seed = itemId.hashCode() ^ Double.hashCode(data.offsetX) ^ Double.hashCode(data.offsetZ);
                // With two allowed flips, a seed of 7 picks index 7 % 2 = 1.
                effectiveFlip = allowedFlips.get(Math.abs(seed) % allowedFlips.size());
            }

            float xRotation;
            // Flip 2 turns the item 180 degrees, flip 1 leaves it at 0, and any other value, 0
            // included, gives 90.
            switch (effectiveFlip) {
                case 2 -> xRotation = 180.0f;
                case 1 -> xRotation = 0.0f;
                default -> xRotation = 90.0f;
            }
            poseStack.m_252781_(Axis.f_252529_.m_252977_(xRotation));

            // Custom rotations come after the flip, in yaw, pitch, roll order; each multiplies
            // onto the pose, so reordering them changes the final orientation.
            var customRot = ItemRotationManager.getRotation(itemId);
            if (customRot != null) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(customRot.yaw));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(customRot.pitch));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(customRot.roll));
            }

            itemRenderer.m_269128_(data.stack, ItemDisplayContext.FIXED, packedLight, packedOverlay, 
                    poseStack, bufferSource, blockEntity.m_58904_(), 0);

            poseStack.m_85849_();
        }
    }

    @Nullable
    private String getHeldLootTable(Player player, LootChestBlockEntity blockEntity) {
        // Only a held stack that matches this block can supply a loot table; the main hand is
        // checked before the off hand.
        ItemStack heldStack = getHeldBlockItem(player, blockEntity);
        if (heldStack == null) {
            return null;
        }

        CompoundTag tag = heldStack.m_41737_("BlockEntityTag");
        if (tag != null && tag.m_128441_("LootTable")) {
            String lootTable = tag.m_128461_("LootTable");
            // An empty LootTable string is treated the same as no tag.
            return lootTable.isEmpty() ? null : lootTable;
        }
        return null;
    }

    /**
     * True when either hand holds a BlockItem whose block is the same instance as this block
     * entity's block.
     */
    private boolean isHoldingThisBlock(Player player, LootChestBlockEntity blockEntity) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        if (mainHand.m_41720_() instanceof BlockItem mainHandItem) {
            if (mainHandItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return true;
            }
        }

        if (offHand.m_41720_() instanceof BlockItem offHandItem) {
            if (offHandItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the matching stack itself, main hand first, or null when neither hand matches.
     */
    @Nullable
    private ItemStack getHeldBlockItem(Player player, LootChestBlockEntity blockEntity) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        if (mainHand.m_41720_() instanceof BlockItem mainHandItem) {
            if (mainHandItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return mainHand;
            }
        }

        if (offHand.m_41720_() instanceof BlockItem offHandItem) {
            if (offHandItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return offHand;
            }
        }

        return null;
    }

    private void renderOutline(PoseStack poseStack, MultiBufferSource bufferSource, float r, float g, float b) {
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // Eight corners of a box one block wide and deep but half a block tall, stored flat as x,
        // y, z triples.
        float[] vertices = {
            0, 0, 0,
            1, 0, 0,
            0, 0.5f, 0,
            1, 0.5f, 0,
            0, 0, 1,
            1, 0, 1,
            0, 0.5f, 1,
            1, 0.5f, 1
        };

        // Twelve index pairs: four bottom edges, four top edges, then four verticals joining them.
        int[][] edges = {
            {0, 1}, {1, 3}, {3, 2}, {2, 0},
            {4, 5}, {5, 7}, {7, 6}, {6, 4},
            {0, 4}, {1, 5}, {2, 6}, {3, 7}
        };

        float alpha = 1.0f;

        for (int[] edge : edges) {
            int startIndex = edge[0];
            int endIndex = edge[1];
            // Corner i starts at i * 3 in the flat array; edge {1, 3} runs from (1, 0, 0) to (1,
            // 0.5, 0).
            float x1 = vertices[startIndex * 3];
            float y1 = vertices[startIndex * 3 + 1];
            float z1 = vertices[startIndex * 3 + 2];
            float x2 = vertices[endIndex * 3];
            float y2 = vertices[endIndex * 3 + 1];
            float z2 = vertices[endIndex * 3 + 2];

            // Each edge emits two vertices with the same colour and an upward normal.
            vertexConsumer.m_252986_(matrix, x1, y1, z1)
                    .m_85950_(r, g, b, alpha)
                    .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                    .m_5752_();

            vertexConsumer.m_252986_(matrix, x2, y2, z2)
                    .m_85950_(r, g, b, alpha)
                    .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }
    }
}
