// Stand-in for Forge 47's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (plain replacement, not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event posted on the client after FMLCommonSetupEvent. */
public class FMLClientSetupEvent extends Event {
}
