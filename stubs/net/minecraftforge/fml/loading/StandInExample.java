// Stand-in example main (not Forge's code): boots the stand-in host and plays the mod from standard input.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Starts a flat world in <game dir>/world with one creative player, ticks it 20 times a second on a
 * background thread, runs each line of standard input as a command typed by that player (the leading
 * '/' is optional), prints what the player is told, and stops at the end of the input.
 */
public class StandInExample {
    public static void main(String[] args) throws Exception {
        StandInLoader.load();
        IntegratedServer server = IntegratedServer.start(FMLPaths.GAMEDIR.get().resolve("world"));
        ServerPlayer player = server.joinPlayer("Player", GameType.CREATIVE);
        player.onMessage = message -> System.out.println(message.getString());
        System.out.println("World started in " + server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                + "; type commands (end of input stops).");

        Thread ticker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                server.tick();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        ticker.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            server.runCommand(player, line.trim());
        }
        ticker.interrupt();
        ticker.join();
        server.stop();
        System.out.println("Stopped.");
    }
}
