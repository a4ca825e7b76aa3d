package com.zendania.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zendania.block.WallLootChestBlock;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ItemRotationManager;
import com.zendania.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderiza até 3 items virtuais sobre o bloco de loot chest de parede.
 */
public class WallLootChestRenderer implements BlockEntityRenderer<WallLootChestBlockEntity> {

    /**
     * The outline is drawn only within this many blocks of the block centre; comparing against the
     * square (32 × 32 = 1024) avoids a square root.
     */
    private static final int RANGE = 32;
    private static final int RANGE_SQ = RANGE * RANGE;

    /**
     * Runs in two stages: an optional coloured outline for a player who passes the m_7500_ check
     * and holds this block, then up to three active item entries drawn inside the block's front
     * face.
     */
    @Override
    public void m_6922_(WallLootChestBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.m_91087_();
        var player = mc.f_91074_;

        // The local player can be null, so both the outline and the distance-based reduction later
        // are guarded against it.
        if (player != null && player.m_7500_()) {
            if (isHoldingThisBlock(player, blockEntity)) {
                String heldLootTable = getHeldLootTable(player, blockEntity);
                // Offsets are measured from the block centre (+0.5 on each axis). For example, a
                // block at x = 10 and a player at x = 30.5 give dx = 20, which counts toward the
                // 1024 limit.
                double dx = player.m_20185_() - (blockEntity.m_58899_().m_123341_() + 0.5);
                double dy = player.m_20186_() - (blockEntity.m_58899_().m_123342_() + 0.5);
                double dz = player.m_20189_() - (blockEntity.m_58899_().m_123343_() + 0.5);
                if (dx * dx + dy * dy + dz * dz <= RANGE_SQ) {
                    ResourceLocation blockLootTable = blockEntity.getLootTableId();
                    // Both ids must be present and their strings equal. If either one is missing,
                    // the outline is red (1,0,0) rather than green (0,1,0).
                    boolean match = heldLootTable != null && blockLootTable != null &&
                    blockLootTable.toString().equals(heldLootTable);
                    renderOutline(poseStack, bufferSource, blockEntity, match ? 0f : 1f, match ? 1f : 0f, 0f);
                }
            }
        }

        // Inactive entries are dropped while the original list order is kept, because later steps
        // pick the first entries by position.
        List<WallLootChestBlockEntity.ItemRenderData> allData = blockEntity.getRenderData();
        List<WallLootChestBlockEntity.ItemRenderData> renderData = new ArrayList<>(allData.size());

        for (WallLootChestBlockEntity.ItemRenderData entry : allData) {
            if (entry.active) {
                renderData.add(entry);
            }
        }

        // The return comes after the outline, so a block with no active items still gets its
        // outline.
        if (renderData.isEmpty()) return;

        // Squared distance is compared with the squared config value. With a value of 16, anything
        // farther than 256 squared units shows only the first active entry.
        if (player != null && player.m_20275_(blockEntity.m_58899_().m_123341_() + 0.5, blockEntity.m_58899_().m_123342_() + 0.5, blockEntity.m_58899_().m_123343_() + 0.5) > ModConfig.LOD_DISTANCE.get() * ModConfig.LOD_DISTANCE.get()) {
            renderData = List.of(renderData.get(0));
        }

        // Never more than three items are drawn, whatever the block entity holds.
        if (renderData.size() > 3) {
            renderData = renderData.subList(0, 3);
        }

        // Ordena da maior profundidade para a menor, para renderizar em ordem correta
        List<WallLootChestBlockEntity.ItemRenderData> sortedData = new ArrayList<>(renderData);
        // Arguments are compared b before a, so the order is descending. List.sort is stable, so
        // entries with equal depth keep their filtered order.
        sortedData.sort((a, b) -> Double.compare(b.depthOffset, a.depthOffset));

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        BlockState state = blockEntity.m_58900_();
        Direction facing = state.m_61143_(WallLootChestBlock.FACING);

        for (WallLootChestBlockEntity.ItemRenderData data : sortedData) {
            // This is paired with the call at the end of the loop body, so each item's
            // translation, scale and rotations stay local to that item.
            poseStack.m_85836_();

            double offsetX = data.offsetX;
            double offsetZ = data.offsetZ;
            double depth = data.depthOffset;

            // Facings the switch does not handle fall to the default case and leave the item at
            // the block centre.
            double x = 0.5, y = 0.5, z = 0.5;

            // For north and south faces offsetZ becomes the vertical axis, and for west and east
            // faces offsetX does. Example: depth 0.1 and offsetX 0.2 give x = 0.7, z = 0.1 facing
            // north and z = 0.9 facing south.
            switch (facing) {
                case NORTH: // Face está em Z=0, inserção Z aumenta para dentro
                    x = 0.5 + offsetX;
                    y = 0.5 + offsetZ;
                    z = depth;
                    break;
                case SOUTH: // Face está em Z=1, inserção Z diminui para dentro
                    x = 0.5 + offsetX;
                    y = 0.5 + offsetZ;
                    z = 1 - depth;
                    break;
                case WEST: // Face está em X=0, inserção X aumenta para dentro
                    x = depth;
                    y = 0.5 + offsetX;
                    z = 0.5 + offsetZ;
                    break;
                case EAST: // Face está em X=1, inserção X diminui para dentro
                    x = 1 - depth;
                    y = 0.5 + offsetX;
                    z = 0.5 + offsetZ;
                    break;
                default:
                    break;
            }

            poseStack.m_85837_(x, y, z);

            // Escala base 0.5 em todos os eixos, multiplicada pela escala configurada do item.
            float baseScale = 0.5f;
            // The registry key string is computed once and used for both the scale lookup and the
            // rotation lookup.
            var itemId = ForgeRegistries.ITEMS.getKey(data.stack.m_41720_()).toString();
            float customScale = ModConfig.getScale(itemId);
            // Example: a configured scale of 2 gives a final scale of 1.0, the full block size.
            float finalScale = baseScale * customScale;

            poseStack.m_85841_(finalScale, finalScale, finalScale);

            // Orientação base do item conforme a face do bloco.
            switch (facing) {
                case SOUTH: // Espelhado para face sul
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                    break;
                case WEST: // Face oeste
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                    break;
                case EAST: // Face leste
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                    break;
                default:
                    // NORTH: já deve estar correto por padrão
                    break;
            }

            // Rotação fixa global do slot para garantir orientação consistente.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

            // Rotação do item (rotationYaw) aplicada no eixo Z.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(data.rotationYaw));

            // Ajustes por item configurado – aplicados em espaço local
            // após a base, para que roll/pitch/yaw atuem em eixos do próprio item.
            var customRot = ItemRotationManager.getRotation(itemId);
            // When the item has no override, only the base facing, slot and yaw rotations apply.
            // Otherwise yaw, pitch and roll are applied in that order, each in the already rotated
            // frame.
            if (customRot != null) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(customRot.yaw));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(customRot.pitch));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(customRot.roll));
            }

            // Renderiza com FIXED para respeitar a matriz exatamente
            itemRenderer.m_269128_(data.stack, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, bufferSource, blockEntity.m_58904_(), 0);

            // This closes the per-item level opened at the top of the loop.
            poseStack.m_85849_();
        }
    }

    /**
     * Reads the LootTable string from the held stack's BlockEntityTag compound. A missing tag, a
     * missing key or an empty string all give null, so these cases can never produce a match.
     */
    @Nullable
    private String getHeldLootTable(Player player, WallLootChestBlockEntity blockEntity) {
        ItemStack heldStack = getHeldBlockItem(player, blockEntity);
        if (heldStack == null) return null;

        CompoundTag tag = heldStack.m_41737_("BlockEntityTag");
        if (tag != null && tag.m_128441_("LootTable")) {
            String lootTable = tag.m_128461_("LootTable");
            return lootTable.isEmpty() ? null : lootTable;
        }
        return null;
    }

    /**
     * Compares the held item's block with this block entity's block by identity, checking the main
     * hand first and then the off hand.
     */
    private boolean isHoldingThisBlock(Player player, WallLootChestBlockEntity blockEntity) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        if (mainHand.m_41720_() instanceof BlockItem blockItem) {
            if (blockItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return true;
            }
        }
        if (offHand.m_41720_() instanceof BlockItem blockItem) {
            if (blockItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same test as isHoldingThisBlock but returns the stack itself; if both hands
     * match, the main-hand stack wins.
     */
    @Nullable
    private ItemStack getHeldBlockItem(Player player, WallLootChestBlockEntity blockEntity) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        if (mainHand.m_41720_() instanceof BlockItem blockItem) {
            if (blockItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return mainHand;
            }
        }
        if (offHand.m_41720_() instanceof BlockItem blockItem) {
            if (blockItem.m_40614_() == blockEntity.m_58900_().m_60734_()) {
                return offHand;
            }
        }
        return null;
    }

    /**
     * Draws a wireframe box one block wide and tall but only half a block deep, set against the
     * facing side, as twelve line segments in the given colour.
     */
    private void renderOutline(PoseStack poseStack, MultiBufferSource bufferSource, WallLootChestBlockEntity blockEntity, float r, float g, float b) {
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110504_());

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The first four corners lie on the face plane (z = 0) and the last four lie half a block
        // inward (z = 0.5).
        float[][] vertices = {
            {0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {1, 1, 0},
            {0, 0, 0.5f}, {1, 0, 0.5f}, {0, 1, 0.5f}, {1, 1, 0.5f}
        };

        // The first four pairs trace the face rectangle, the next four the inner rectangle, and
        // the last four join matching corners.
        int[][] edges = {
            {0, 1}, {1, 3}, {3, 2}, {2, 0},
            {4, 5}, {5, 7}, {7, 6}, {6, 4},
            {0, 4}, {1, 5}, {2, 6}, {3, 7}
        };

        BlockState state = blockEntity.m_58900_();
        Direction facing = state.m_61143_(WallLootChestBlock.FACING);

        float alpha = 1.0f;

        for (int[] edge : edges) {
            int i1 = edge[0];
            int i2 = edge[1];
            float[] v1 = vertices[i1];
            float[] v2 = vertices[i2];

            float x1, y1, z1, x2, y2, z2;

            // The local box is remapped per facing. South mirrors z so the box spans 1 to 0.5,
            // west swaps x and z so depth runs along x, and east additionally mirrors that depth.
            switch (facing) {
                case NORTH:
                    x1 = v1[0]; y1 = v1[1]; z1 = v1[2];
                    x2 = v2[0]; y2 = v2[1]; z2 = v2[2];
                    break;
                case SOUTH:
                    x1 = v1[0]; y1 = v1[1]; z1 = 1 - v1[2];
                    x2 = v2[0]; y2 = v2[1]; z2 = 1 - v2[2];
                    break;
                case WEST:
                    x1 = v1[2]; y1 = v1[1]; z1 = v1[0];
                    x2 = v2[2]; y2 = v2[1]; z2 = v2[0];
                    break;
                case EAST:
                    x1 = 1 - v1[2]; y1 = v1[1]; z1 = v1[0];
                    x2 = 1 - v2[2]; y2 = v2[1]; z2 = v2[0];
                    break;
                default:
                    x1 = v1[0]; y1 = v1[1]; z1 = v1[2];
                    x2 = v2[0]; y2 = v2[1]; z2 = v2[2];
                    break;
            }

            // Each edge emits two consecutive vertices, as a line render type expects. Every
            // vertex uses the same upward normal and full alpha.
            vertexConsumer.m_252986_(matrix, x1, y1, z1).m_85950_(r, g, b, alpha).m_252939_(normal, 0, 1, 0).m_5752_();
            vertexConsumer.m_252986_(matrix, x2, y2, z2).m_85950_(r, g, b, alpha).m_252939_(normal, 0, 1, 0).m_5752_();
        }
    }
}
