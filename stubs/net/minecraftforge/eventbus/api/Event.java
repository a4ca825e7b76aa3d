// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event (plain replacement, not Forge's code).
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Cancelable events override this to return true (the real bus reads the @Cancelable annotation). */
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event: " + getClass().getName());
        canceled = cancel;
    }
}
