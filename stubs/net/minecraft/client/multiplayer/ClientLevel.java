// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (plain replacement, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a dimension; particles added to it are recorded in {@link #particles}. */
public class ClientLevel extends Level {
    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {}

    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(type, x, y, z, dx, dy, dz));
    }
}
