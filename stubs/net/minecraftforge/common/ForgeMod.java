// Stand-in for Forge 47's net.minecraftforge.common.ForgeMod (plain replacement, not Forge's code).
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    private static final ResourceLocation BLOCK_REACH_ID = new ResourceLocation("forge", "block_reach");

    static {
        ForgeRegistries.ATTRIBUTES.register(BLOCK_REACH_ID, new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
    }

    /** How far a player reaches blocks (base 4.5). */
    public static final RegistryObject<Attribute> BLOCK_REACH = RegistryObject.create(BLOCK_REACH_ID, ForgeRegistries.ATTRIBUTES);
}
