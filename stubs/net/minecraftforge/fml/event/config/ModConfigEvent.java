// Stand-in for Forge 47's net.minecraftforge.fml.event.config.ModConfigEvent (plain replacement, not Forge's code).
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;

/** Mod-bus events about a mod's config file. */
public class ModConfigEvent extends Event {
    private final ModConfig config;

    public ModConfigEvent(ModConfig config) { this.config = config; }

    public ModConfig getConfig() { return config; }

    /** The file was first loaded. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }
    }

    /** The file changed on disk and was read again. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) { super(config); }
    }
}
