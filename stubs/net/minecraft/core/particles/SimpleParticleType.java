// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.SimpleParticleType (plain replacement, not the game's code).
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lacks the game's network and string writers for particle options.
 */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType m_6012_() { return this; }

    @Override public String toString() {
        Object id = ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return id == null ? "particle" : id.toString();
    }
}
