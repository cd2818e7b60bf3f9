package com.welvitro.ready.ui.toolbar;

import java.util.SortedSet;

/**
 * A module toolbar's components (drop-downs and other non-action items), kept in toolbar order.
 */
public interface ToolbarComponentGroup {
    String getToolbarGroupId();

    SortedSet<ToolbarItem> getToolbarItems();

    void addToolbarItem(ToolbarItem toolbarItem);
}
