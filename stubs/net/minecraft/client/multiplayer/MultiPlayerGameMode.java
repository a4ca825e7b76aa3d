// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.MultiPlayerGameMode (plain replacement, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    public record Interaction(Player player, Entity target, InteractionHand hand, InteractionResult result) {}

    private GameType localPlayerMode = GameType.SURVIVAL;
    /** Every entity interaction made through m_105226_, in order. */
    public final List<Interaction> interactions = new ArrayList<>();
    /** What the server's side of each m_233732_ click answered, in order. */
    public final List<InteractionResult> serverUses = new ArrayList<>();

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

    /** useItemOn: the click on the client, then on the server too (sent even when the client's event was cancelled). */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = useItemOn(player, hand, hit);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sp = server == null ? null : server.m_6846_().m_11259_(player.m_20148_());
        if (sp != null) serverUses.add(useItemOn(sp, hand, hit));
        return result;
    }

    /** RightClickBlock (cancelled: PASS), then the block's use unless the player sneaks with something in hand. */
    private static InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit))) return InteractionResult.PASS;
        if (player.m_6047_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_())) return InteractionResult.PASS;
        Level level = player.m_9236_();
        return level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
    }
}
