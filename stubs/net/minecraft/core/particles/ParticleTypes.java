// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes (plain replacement, not the game's code).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = register("end_rod");

    static {
        // A few more vanilla simple particles, registered under their ids only.
        for (String id : new String[] {"flame", "soul_fire_flame", "spore_blossom_air", "glow", "happy_villager",
                "enchant", "portal", "smoke", "crit", "heart", "note", "electric_spark"}) {
            register(id);
        }
    }

    private static SimpleParticleType register(String name) {
        SimpleParticleType type = new SimpleParticleType(false);
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
