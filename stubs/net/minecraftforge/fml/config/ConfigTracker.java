// Stand-in for Forge 47's net.minecraftforge.fml.config.ConfigTracker (plain replacement, not Forge's code).
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    /** File name → config (com.zendania.config.ModConfig reads this field by reflection). */
    private final ConcurrentHashMap<String, ModConfig> fileConfigs = new ConcurrentHashMap<>();

    private ConfigTracker() {}

    void trackConfig(ModConfig config) {
        if (fileConfigs.putIfAbsent(config.getFileName(), config) != null)
            throw new RuntimeException("Config conflict for file " + config.getFileName());
    }

    /** Loads every tracked config of the type from configDir (written with defaults when missing), posting ModConfigEvent.Loading. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : fileConfigs.values()) {
            if (config.getType() == type && config.getConfigData() == null) openConfig(config, configDir);
        }
    }

    private void openConfig(ModConfig config, Path configDir) {
        Path file = configDir.resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) Files.createFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        data.load();
        boolean correct = config.getSpec().isCorrect(data);
        config.setConfigData(data);
        if (!correct) data.save();
        config.fireEvent(new ModConfigEvent.Loading(config));
    }

    /** Host: the tracked config of that file name, or null. */
    public ModConfig getConfig(String fileName) { return fileConfigs.get(fileName); }
}
