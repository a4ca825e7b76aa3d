// Stand-in for Forge 47's net.minecraftforge.event.entity.player.PlayerEvent (plain replacement, not Forge's code).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly, unlike Forge's PlayerEvent, which extends LivingEvent and EntityEvent,
 * so a listener typed on those classes is not called for these events.
 */
public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    /** Posted before a player's game mode changes; cancelling keeps the old mode. */
    public static class PlayerChangeGameModeEvent extends PlayerEvent {
        private final GameType currentGameMode;
        private GameType newGameMode;

        public PlayerChangeGameModeEvent(Player player, GameType currentGameMode, GameType newGameMode) {
            super(player);
            this.currentGameMode = currentGameMode;
            this.newGameMode = newGameMode;
        }

        @Override
        public boolean isCancelable() { return true; }

        public GameType getCurrentGameMode() { return currentGameMode; }

        public GameType getNewGameMode() { return newGameMode; }

        public void setNewGameMode(GameType newGameMode) { this.newGameMode = newGameMode; }
    }
}
