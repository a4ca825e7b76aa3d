/*
 * At the end of each client tick, and only while the config enables it, a shared counter counts up
 * to the configured interval and then triggers one scan of the chunks around the player. Each loot
 * chest of either type in those chunks that holds a stack with a configured particle rule gets a
 * random burst of that rule's particle. shouldSpawnParticle and spawnParticles walk the slots in
 * the same order, so the burst always uses the particle of the first matching slot.
 */
package com.zendania.event;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.config.ModConfig;

import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "zendania", value = Dist.CLIENT)
public class LootParticleRenderer {

    private static final Random RANDOM = new Random();
    /**
     * Keeps its value between ticks and only advances once the phase, client-state and config
     * checks pass, so those early returns pause the countdown rather than reset it.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires for both phases; reacting only to END keeps the counter to one step per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ModConfig.isParticleEffectEnabled()) return;

        tickCounter++;
        int interval = ModConfig.getParticleGenerationInterval();
        // With an interval of 20, ticks 1 to 19 return here and the 20th resets the counter and
        // scans, so there is one scan every 20 ticks; an interval of 1 or less scans every tick.
        if (tickCounter < interval) return;
        tickCounter = 0;

        BlockPos playerPos = mc.f_91074_.m_20183_();
        int range = 32;

        ClientLevel level = mc.f_91073_;
        // 32 >> 4 gives 2, so the loops cover a 5 by 5 square of chunks centred on the player's
        // chunk.
        int chunkRadius = range >> 4;
        // The shift rounds toward negative infinity, so block x = -1 maps to chunk -1, where
        // dividing by 16 would give 0.
        int playerChunkX = playerPos.m_123341_() >> 4;
        int playerChunkZ = playerPos.m_123343_() >> 4;

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                LevelChunk chunk = level.m_6325_(playerChunkX + dx, playerChunkZ + dz);
                if (chunk == null) continue;
                Map<BlockPos, BlockEntity> blockEntities = chunk.m_62954_();
                for (BlockEntity be : blockEntities.values()) {
                    // For any other block entity than the two chests, shouldSpawnParticle is false
                    // and nothing is spawned.
                    if (shouldSpawnParticle(be)) {
                        spawnParticles(level, be.m_58899_(), be);
                    }
                }
            }
        }
    }

    private static boolean shouldSpawnParticle(BlockEntity be) {
        if (be instanceof LootChestBlockEntity chest) {
            // If this first check on the chest is true, no slot is read and no particle spawns.
            if (chest.m_7983_()) return false;
            // Returns true as soon as any non-empty slot has a particle rule; a chest that holds
            // only items without a rule yields false.
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack stack = chest.m_8020_(i);
                if (!stack.m_41619_()) {
                    ModConfig.ParticleRule rule = ModConfig.getParticleRuleForItem(stack);
                    if (rule != null) {
                        return true;
                    }
                }
            }
        } else if (be instanceof WallLootChestBlockEntity wallChest) {
            if (wallChest.m_7983_()) return false;
            for (int i = 0; i < wallChest.m_6643_(); i++) {
                ItemStack stack = wallChest.m_8020_(i);
                if (!stack.m_41619_()) {
                    ModConfig.ParticleRule rule = ModConfig.getParticleRuleForItem(stack);
                    if (rule != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void spawnParticles(ClientLevel level, BlockPos pos, BlockEntity be) {
        int minCount = ModConfig.getParticleMinCount();
        int maxCount = ModConfig.getParticleMaxCount();
        // The range is inclusive: with min 2 and max 5, nextInt(4) yields 0 to 3, so 2 to 5
        // particles spawn; max must be at least min or nextInt throws.
        int count = RANDOM.nextInt(maxCount - minCount + 1) + minCount;

        Vec3 center;
        if (be instanceof LootChestBlockEntity) {
            center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5);
        } else if (be instanceof WallLootChestBlockEntity) {
            // Центр блока: pos + 0.5
            center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        } else {
            return;
        }

        // Scans the slots again in the same order as shouldSpawnParticle and keeps the particle of
        // the first stack that has a rule.
        ParticleOptions particle = null;
        if (be instanceof LootChestBlockEntity chest) {
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack stack = chest.m_8020_(i);
                if (!stack.m_41619_()) {
                    ModConfig.ParticleRule rule = ModConfig.getParticleRuleForItem(stack);
                    if (rule != null) {
                        particle = getParticle(rule.particleId);
                        break;
                    }
                }
            }
        } else if (be instanceof WallLootChestBlockEntity wallChest) {
            for (int i = 0; i < wallChest.m_6643_(); i++) {
                ItemStack stack = wallChest.m_8020_(i);
                if (!stack.m_41619_()) {
                    ModConfig.ParticleRule rule = ModConfig.getParticleRuleForItem(stack);
                    if (rule != null) {
                        particle = getParticle(rule.particleId);
                        break;
                    }
                }
            }
        }

        // getParticle always returns a value, so this only stops when no slot has a rule.
        if (particle == null) return;

        for (int i = 0; i < count; i++) {
            // Horizontal offsets span -1.2 to 1.2 blocks, e.g. nextDouble 0.75 gives 0.25 * 2.4 =
            // 0.6; vertical offsets only go upward, from 0 to 0.6.
            double offsetX = (RANDOM.nextDouble() - 0.5) * 2.4;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * 2.4;
            double offsetY = RANDOM.nextDouble() * 0.6;

            Vec3 particlePos = center.m_82520_(offsetX, offsetY, offsetZ);
            level.m_7106_(particle, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 0, 0, 0);
        }
    }

    /**
     * Looks up the id in the particle type registry; only a type that is itself usable as particle
     * options is returned, and any other result falls back to one fixed vanilla particle.
     */
    private static ParticleOptions getParticle(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(rl);
        if (type instanceof ParticleOptions options) {
            return options;
        }
        return ParticleTypes.f_123810_;
    }
}
