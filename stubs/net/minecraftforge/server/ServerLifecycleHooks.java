// Stand-in for Forge 47's net.minecraftforge.server.ServerLifecycleHooks (plain replacement, not Forge's code).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host: the server sets itself when it starts and null when it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
