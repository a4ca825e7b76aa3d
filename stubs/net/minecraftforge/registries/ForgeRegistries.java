// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries (plain replacement, not Forge's code).
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Holds six registries; looking up an unknown id in blocks or items creates and registers a plain
 * entry, unlike Forge, where these two return their air default instead.
 */
public class ForgeRegistries {
    /** Unknown ids get a plain Block / Item registered under them. */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("block"),
            "net.minecraft.world.level.block.Blocks", id -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("item"),
            "net.minecraft.world.item.Items", id -> new Item(new Item.Properties()));
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(new ResourceLocation("particle_type"),
            "net.minecraft.core.particles.ParticleTypes", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(new ResourceLocation("attribute"), null, null);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("block_entity_type"), null, null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(new ResourceLocation("menu"), null, null);

    /** The order in which the loader fires RegisterEvent (blocks before items before block entities). */
    public static final List<IForgeRegistry<?>> LOAD_ORDER = List.of(BLOCKS, ITEMS, PARTICLE_TYPES, ATTRIBUTES, BLOCK_ENTITY_TYPES, MENU_TYPES);
}
