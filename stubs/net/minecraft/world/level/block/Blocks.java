// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (plain replacement, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** The few vanilla blocks the stand-in needs (air, stone for the flat ground, water), registered in ForgeRegistries.BLOCKS. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60988_().replaceable()) {
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.INVISIBLE; }
    });
    /**
     * Strength 1.5 sets explosion resistance to 1.5 as well; the game's stone has 1.5 hardness but
     * 6.0 resistance.
     */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_49990_ = register("water", new Block(Properties.m_284310_().m_60988_().replaceable().m_60978_(100.0F)) {
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }
        @Override public FluidState m_5888_(BlockState s) { return Fluids.f_76193_.m_76068_(false); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.INVISIBLE; }
    });

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
