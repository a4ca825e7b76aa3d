// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (plain replacement, not the game's code).
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The client's player; its game mode is the client game mode's, and shown messages are recorded. */
public class LocalPlayer extends Player {
    /** A message shown to this player: overlay = action bar, else chat. */
    public record ClientMessage(Component message, boolean overlay) {}

    public final List<ClientMessage> clientMessages = new ArrayList<>();
    private final Minecraft minecraft;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
        this.minecraft = Minecraft.m_91087_();
    }

    private GameType mode() {
        return minecraft.f_91072_ == null ? GameType.SURVIVAL : minecraft.f_91072_.m_105295_();
    }

    @Override
    public boolean m_7500_() {
        return mode() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return mode() == GameType.SPECTATOR;
    }

    @Override
    public void m_5661_(Component message, boolean overlay) {
        clientMessages.add(new ClientMessage(message, overlay));
    }
}
