// Stand-in for Forge 47's net.minecraftforge.api.distmarker.Dist (plain replacement, not Forge's code).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }

    public boolean isDedicatedServer() { return this == DEDICATED_SERVER; }
}
