// Stand-in for the Better Looting mod's com.mohuia.better_looting.client.core.pipeline.ActionDispatcher (plain replacement, not that mod's code).
package com.mohuia.better_looting.client.core.pipeline;

import java.util.ArrayList;
import java.util.List;

/** Sends pickup requests; the stand-in has no Better Looting server side, so each request is recorded in {@link #sentPickups}. */
public class ActionDispatcher {
    public final List<VisualItemEntry> sentPickups = new ArrayList<>();

    public void sendSinglePickup(SelectionManager selection) {
        VisualItemEntry entry = selection.getSelected();
        if (entry != null) sentPickups.add(entry);
    }
}
