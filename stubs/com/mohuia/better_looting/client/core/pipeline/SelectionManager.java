// Stand-in for the Better Looting mod's com.mohuia.better_looting.client.core.pipeline.SelectionManager (plain replacement, not that mod's code).
package com.mohuia.better_looting.client.core.pipeline;

import java.util.List;

public class SelectionManager {
    private List<VisualItemEntry> entries = List.of();
    private int selectedIndex;

    public void update(List<VisualItemEntry> entries) {
        this.entries = entries;
        if (selectedIndex >= entries.size()) selectedIndex = Math.max(0, entries.size() - 1);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public VisualItemEntry getSelected() {
        return selectedIndex >= 0 && selectedIndex < entries.size() ? entries.get(selectedIndex) : null;
    }
}
