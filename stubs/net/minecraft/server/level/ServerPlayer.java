// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (plain replacement, not the game's code).
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. Host API (plain names): {@link #messages} (everything the player was told, chat and
 * overlay), {@link #onMessage} (optional listener), {@link #permissionLevel}, {@link #setGameMode}/{@link #getGameMode},
 * {@link #createCommandSourceStack()}, {@link #getServer()}.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** Every message sent to this player (m_213846_, and m_5661_ including action-bar ones), in order. */
    public final List<Component> messages = new CopyOnWriteArrayList<>();
    /** Called with each message after it is recorded (e.g. the example prints them); may be null. */
    public volatile Consumer<Component> onMessage;
    /** Operator level used by its command source; the single-player owner has 4. */
    public int permissionLevel = 4;
    private final MinecraftServer server;
    private GameType gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, GameType gameMode) {
        super(level, name);
        this.server = server;
        this.gameMode = gameMode;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public MinecraftServer getServer() { return server; }

    public GameType getGameMode() { return gameMode; }

    /** Posts PlayerChangeGameModeEvent; unless cancelled, switches the mode (and the local client's, for this player). */
    public boolean setGameMode(GameType mode) {
        PlayerEvent.PlayerChangeGameModeEvent event = new PlayerEvent.PlayerChangeGameModeEvent(this, gameMode, mode);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getNewGameMode() == gameMode) return false;
        gameMode = event.getNewGameMode();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91072_ != null && mc.f_91074_.m_20148_().equals(m_20148_())) {
            mc.f_91072_.setLocalMode(gameMode);
        }
        return true;
    }

    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
        Consumer<Component> listener = onMessage;
        if (listener != null) listener.accept(message);
    }

    @Override
    public void m_5661_(Component message, boolean overlay) { m_213846_(message); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_20182_(), m_284548_(), permissionLevel, server, this);
    }
}
