package com.zendania;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.StandInLoader;

/** The stand-in game for one test: the mod loaded, a fresh flat world and one creative player. */
public class TestGame implements AutoCloseable {
    public final IntegratedServer server;
    public final ServerPlayer player;

    public TestGame() {
        this(newWorld());
    }

    /** A game on a world directory a closed game left. */
    public TestGame(Path world) {
        server = IntegratedServer.start(world);
        player = server.joinPlayer("Dev", GameType.CREATIVE);
    }

    private static Path newWorld() {
        try {
            return Files.createTempDirectory(Path.of(System.getProperty("standin.gameDir", "target")).toAbsolutePath().getParent(), "world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets "key = value" lines of zendania-common.toml and reloads it as the file watcher does; close() restores it. */
    public static AutoCloseable config(String... kv) throws IOException {
        StandInLoader.load();
        ModConfig cfg = ConfigTracker.INSTANCE.getConfig("zendania-common.toml");
        Path file = cfg.getFullPath();
        String before = Files.readString(file), s = before;
        for (int i = 0; i < kv.length; i += 2)
            s = s.replaceFirst("(?m)^(\\s*" + kv[i] + " = ).*$", "$1" + Matcher.quoteReplacement(kv[i + 1]));
        Files.writeString(file, s);
        cfg.reloadFromDisk();
        return () -> {
            Files.writeString(file, before);
            cfg.reloadFromDisk();
        };
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** Runs a command as the player and returns what the player was told by it. */
    public List<String> run(String command) {
        int before = player.messages.size();
        server.runCommand(player, command);
        return player.messages.subList(before, player.messages.size()).stream().map(Component::getString).toList();
    }

    /** Writes a datapack file of the world (e.g. "loot_tables/chests/a.json" under data/test) and reloads data. */
    public void datapack(String path, String json) {
        try {
            Path file = server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("datapacks/test/data/test/" + path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.reloadData();
    }

    /** Places a block item at pos by a right-click on the face of its neighbour, as the game does. */
    public void place(BlockPos pos, ItemStack stack, Direction face) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockPos against = pos.m_121945_(face.m_122424_());
        ((BlockItem) stack.m_41720_()).m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(against).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5), face, against, false)));
    }

    @Override
    public void close() {
        server.stop();
    }
}
