// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig (plain replacement, not Forge's code).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** One mod config file: its spec, file name and (once loaded) its night-config data. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final IEventBus modBus;
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        IEventBus bus;
        try {
            bus = FMLJavaModLoadingContext.get().getModEventBus();
        } catch (IllegalStateException notLoading) {
            bus = null;
        }
        this.modBus = bus;
        ConfigTracker.INSTANCE.trackConfig(this);
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    public CommentedFileConfig getConfigData() { return configData; }

    public Path getFullPath() { return configData == null ? null : configData.getNioPath(); }

    public void save() { configData.save(); }

    void setConfigData(CommentedFileConfig data) {
        this.configData = data;
        spec.acceptConfig(data);
    }

    void fireEvent(ModConfigEvent event) {
        if (modBus != null) modBus.post(event);
    }

    /**
     * Host (stands in for Forge's file watcher): reads the file again, corrects and saves it when
     * needed, drops the cached values and posts ModConfigEvent.Reloading on the mod bus.
     */
    public void reloadFromDisk() {
        if (configData == null) throw new IllegalStateException("Config " + fileName + " is not loaded");
        configData.load();
        if (!spec.isCorrect(configData)) {
            spec.correct(configData);
            configData.save();
        }
        spec.afterReload();
        fireEvent(new ModConfigEvent.Reloading(this));
    }
}
