// Stand-in for the Better Looting mod's com.mohuia.better_looting.client.Core (plain replacement, not that mod's code).
package com.mohuia.better_looting.client;

import com.mohuia.better_looting.client.core.pipeline.ActionDispatcher;
import com.mohuia.better_looting.client.core.pipeline.LootScanner;
import com.mohuia.better_looting.client.core.pipeline.SelectionManager;
import com.mohuia.better_looting.client.core.pipeline.VisualItemEntry;
import java.util.List;

/** The loot overlay's state: the entries of the last scan, the selection, and the pickup key handling. */
public class Core {
    public static final Core INSTANCE = new Core();

    public final SelectionManager selection = new SelectionManager();
    public final ActionDispatcher dispatcher = new ActionDispatcher();
    private List<VisualItemEntry> nearbyItems = List.of();

    public List<VisualItemEntry> getNearbyItems() {
        return nearbyItems;
    }

    public int getSelectedIndex() {
        return selection.getSelectedIndex();
    }

    /** Per client tick: rescan around the player and keep the selection inside the new list. */
    public void tick() {
        nearbyItems = LootScanner.scan();
        selection.update(nearbyItems);
    }

    /** The pickup key was pressed: pick up the selected entry (CoreMixin cancels this for loot chest entries). */
    public void handleInputLogic() {
        if (!nearbyItems.isEmpty()) dispatcher.sendSinglePickup(selection);
    }
}
