// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (plain replacement, not the game's code).
package net.minecraft.util;

import java.util.Random;

/**
 * Unlike the game's RandomSource, this stub leaves out fork, forkPositional and the ranged nextInt
 * methods, and wraps java.util.Random directly.
 */
public interface RandomSource {
    /** create() / create(seed) */
    static RandomSource m_216327_() { return new Plain(new Random()); }
    static RandomSource m_216335_(long seed) { return new Plain(new Random(seed)); }

    void m_188584_(long seed);
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();

    /** java.util.Random behind the game's random interface. */
    final class Plain implements RandomSource {
        private final Random random;
        Plain(Random random) { this.random = random; }
        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
