// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (plain replacement, not the game's code).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server: a world directory, levels by dimension, the player list, commands and loot data.
 * Host API (plain names): {@link #tick()}, {@link #getLevel}, {@link #overworld()}, {@link #getCommands()},
 * {@link #createCommandSourceStack()}, {@link #reloadData()}, {@link #messages} (what the console was told).
 * tick() and command runs are synchronized on the server, so a background tick loop and another thread can share it.
 */
public abstract class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogManager.getLogger("StandInServer");

    /** Everything the server console was told (m_213846_), in order. */
    public final List<Component> messages = new ArrayList<>();
    protected final Path worldDir;
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final LootDataManager lootData;
    private int tickCount;

    protected MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(this.worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.lootData = new LootDataManager(this.worldDir);
    }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        for (ServerLevel level : levels.values()) {
            if (level.m_46472_().m_135782_().equals(dimension.m_135782_())) return level;
        }
        return null;
    }

    public ServerLevel overworld() { return getLevel(Level.f_46428_); }

    public PlayerList m_6846_() { return playerList; }

    /** Runs a task on the server's thread; the stand-in's client and server share one thread, so it runs now. */
    public void execute(Runnable task) { task.run(); }

    public int m_129921_() { return tickCount; }

    public LootDataManager m_278653_() { return lootData; }

    public Commands getCommands() { return commands; }

    /** What /reload does here: re-reads the datapacks' loot tables and item tags. */
    public void reloadData() { lootData.reload(); }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
        LOGGER.info(message.getString());
    }

    /** The console's command source: permission 4, at 0,0,0 in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0, 0, 0), overworld(), 4, this, null);
    }

    /** One server tick: ServerTickEvent START, every level's tick (time, random ticks), ServerTickEvent END. */
    public synchronized void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }
}
