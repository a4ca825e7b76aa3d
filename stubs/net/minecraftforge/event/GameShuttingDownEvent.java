// Stand-in for Forge 47's net.minecraftforge.event.GameShuttingDownEvent (plain replacement, not Forge's code).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class GameShuttingDownEvent extends Event {
}
