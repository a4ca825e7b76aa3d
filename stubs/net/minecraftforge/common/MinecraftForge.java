// Stand-in for Forge 47's net.minecraftforge.common.MinecraftForge (plain replacement, not Forge's code).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game (FORGE) event bus. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");
}
