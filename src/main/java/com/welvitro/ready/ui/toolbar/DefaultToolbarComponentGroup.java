package com.welvitro.ready.ui.toolbar;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The components of one toolbar group, ordered by their toolbar index (items of the same index keep
 * the order they were added in).
 */
public class DefaultToolbarComponentGroup implements ToolbarComponentGroup {
    private final String toolbarGroupId;
    private final Map<ToolbarItem, Integer> addOrder = new IdentityHashMap<>();
    private final SortedSet<ToolbarItem> items;

    public DefaultToolbarComponentGroup(String toolbarGroupId) {
        this.toolbarGroupId = toolbarGroupId;
        items = new TreeSet<>(Comparator.comparingInt(ToolbarItem::getToolbarIndex).thenComparingInt(addOrder::get));
    }

    @Override
    public String getToolbarGroupId() {
        return toolbarGroupId;
    }

    @Override
    public SortedSet<ToolbarItem> getToolbarItems() {
        return Collections.unmodifiableSortedSet(items);
    }

    @Override
    public void addToolbarItem(ToolbarItem toolbarItem) {
        addOrder.putIfAbsent(toolbarItem, addOrder.size());
        items.add(toolbarItem);
    }
}
