// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus (plain replacement, not Forge's code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the consumer's type argument (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    void unregister(Object target);

    /** Runs the listeners in priority order; returns true when the event ended up cancelled. */
    boolean post(Event event);
}
