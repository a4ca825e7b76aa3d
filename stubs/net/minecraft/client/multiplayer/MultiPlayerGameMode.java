// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.MultiPlayerGameMode (plain replacement, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    public record Interaction(Player player, Entity target, InteractionHand hand, InteractionResult result) {}

    private GameType localPlayerMode = GameType.SURVIVAL;
    /** Every entity interaction made through m_105226_, in order. */
    public final List<Interaction> interactions = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft) {
    }

    public GameType m_105295_() {
        return localPlayerMode;
    }

    /** Host: the local player's game mode (the server's mode change mirrors here). */
    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }

    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        InteractionResult result = localPlayerMode == GameType.SPECTATOR ? InteractionResult.PASS : target.m_6096_(player, hand);
        interactions.add(new Interaction(player, target, hand, result));
        return result;
    }
}
