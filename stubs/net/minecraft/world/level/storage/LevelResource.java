// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource (plain replacement, not the game's code).
package net.minecraft.world.level.storage;

/** A path relative to the world directory (MinecraftServer.m_129843_ resolves it). */
public class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String m_78187_() { return id; }
}
