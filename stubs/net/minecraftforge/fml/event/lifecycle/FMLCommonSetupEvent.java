// Stand-in for Forge 47's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (plain replacement, not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event posted after registries and configs are loaded. */
public class FMLCommonSetupEvent extends Event {
}
