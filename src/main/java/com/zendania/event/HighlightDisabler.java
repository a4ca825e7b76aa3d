/*
 * Hides the block outline on the client when the player targets a loot chest or wall loot chest in
 * survival or adventure mode. One static handler on the client event bus looks up the block at the
 * hit position and cancels the render event.
 */
package com.zendania.event;

import com.zendania.block.LootChestBlock;
import com.zendania.block.WallLootChestBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class HighlightDisabler {

    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.m_91087_();
        // Both fields must be non-null, because the block lookup below reads from f_91073_.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Only hide the outline in survival and adventure
        GameType mode = mc.f_91072_.m_105295_();
        if (mode != GameType.SURVIVAL && mode != GameType.ADVENTURE) return;

        BlockHitResult hitResult = event.getTarget();
        BlockPos pos = hitResult.m_82425_();
        BlockState state = mc.f_91073_.m_8055_(pos);
        Block block = state.m_60734_();

        // Cancelling the event hides only this outline, and any other block still draws its usual
        // highlight.
        if (block instanceof LootChestBlock || block instanceof WallLootChestBlock) {
            event.setCanceled(true);
        }
    }
}
