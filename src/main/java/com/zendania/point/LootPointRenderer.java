/*
 * Draws, on the client, a wireframe cube at each cached loot point within 64 blocks of the camera
 * while editor mode is on, green when enabled and red when disabled, fading with distance. Each
 * point is moved to its offset from the camera on the pose stack, its twelve edges are written to
 * the line buffer, and that buffer is drawn once after all points.
 */
package com.zendania.point;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 战利品点渲染器
 * 在编辑器模式下渲染所有战利品点
 * 
 * 绿色 = 启用，红色 = 禁用
 */
@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class LootPointRenderer {
    /**
     * Cube edge length in blocks, so each vertex sits 0.25 from the centre.
     */
    private static final float POINT_SIZE = 0.5f;
    private static final double RENDER_DISTANCE = 64.0;
    
    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // Only one stage is handled, so the cubes are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            return;
        }
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        // 只在编辑器模式下渲染
        if (!LootPointEditor.isEditorMode()) return;
        
        Collection<LootPoint> points = ClientLootPointCache.getAllPoints();
        if (points.isEmpty()) return;
        
        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        
        for (LootPoint point : points) {
            double dx = point.x - camPos.f_82479_;
            double dy = point.y - camPos.f_82480_;
            double dz = point.z - camPos.f_82481_;
            
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > RENDER_DISTANCE * RENDER_DISTANCE) continue;
            
            // 根据距离调整透明度
            float alpha = (float) Math.max(0.2, 1.0 - (Math.sqrt(distSq) / RENDER_DISTANCE));
            
            // push and pop keep each point's translation from adding to the next one's.
            poseStack.m_85836_();
            poseStack.m_85837_(dx, dy, dz);
            
            renderPoint(poseStack, bufferSource, point, alpha);
            
            poseStack.m_85849_();
        }
        // The lines are drawn now, in this frame and with this stage's state.
        bufferSource.m_109912_(RenderType.f_110371_);
    }
    
    /**
     * Writes the twelve edges of a cube of side POINT_SIZE centred on the current pose origin, all
     * in one colour and alpha.
     */
    private static void renderPoint(PoseStack poseStack, MultiBufferSource bufferSource, 
                                     LootPoint point, float alpha) {
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.f_110371_);
        
        // 绿色=启用, 红色=禁用
        float r, g, b;
        if (!point.enabled) {
            r = 1.0f; g = 0.0f; b = 0.0f;
        } else {
            r = 0.2f; g = 1.0f; b = 0.2f;
        }
        
        // 渲染一个小立方体框架
        float half = POINT_SIZE / 2;
        
        // 立方体的8个顶点
        float[][] vertices = {
            {-half, -half, -half}, {half, -half, -half},
            {-half, half, -half}, {half, half, -half},
            {-half, -half, half}, {half, -half, half},
            {-half, half, half}, {half, half, half}
        };
        
        // 12条边
        int[][] edges = {
            {0, 1}, {1, 3}, {3, 2}, {2, 0}, // z = -half 的面
            {4, 5}, {5, 7}, {7, 6}, {6, 4}, // z = +half 的面
            {0, 4}, {1, 5}, {2, 6}, {3, 7}  // 连接两个面的边
        };
        
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        
        for (int[] edge : edges) {
            float[] v1 = vertices[edge[0]];
            float[] v2 = vertices[edge[1]];
            
            // Each edge writes its two endpoints one after the other, with the same colour and the
            // edge's direction as the normal, which the line shader widens the line across.
            float nx = (v2[0] - v1[0]) / (2 * half), ny = (v2[1] - v1[1]) / (2 * half), nz = (v2[2] - v1[2]) / (2 * half);
            buffer.m_252986_(matrix, v1[0], v1[1], v1[2])
                  .m_85950_(r, g, b, alpha)
                  .m_252939_(normal, nx, ny, nz)
                  .m_5752_();
            
            buffer.m_252986_(matrix, v2[0], v2[1], v2[2])
                  .m_85950_(r, g, b, alpha)
                  .m_252939_(normal, nx, ny, nz)
                  .m_5752_();
        }
    }
}
