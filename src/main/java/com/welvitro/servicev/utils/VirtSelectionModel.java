/*
 * Keeps the selected virt items without duplicates, in the order they were picked, and calls every
 * listener with a fresh copy after each call that changes the set, and after every call to select.
 */
package com.welvitro.servicev.utils;

import com.welvitro.servicev.core.model.VirtItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The virts picked in a virt view; listeners hear each change with the new selection.
 */
public class VirtSelectionModel {

    private final Set<VirtItem> selected = new LinkedHashSet<>();
    private final List<Consumer<List<VirtItem>>> listeners = new ArrayList<>();

    public void setSelected(VirtItem item, boolean select) {
        // add and remove report whether the set changed, so picking an already picked virt or
        // dropping an unpicked one fires nothing.
        if (select ? selected.add(item) : selected.remove(item)) {
            fire();
        }
    }

    public void select(VirtItem item) {
        selected.clear();
        // Fires even when this item was already the only one selected.
        selected.add(item);
        fire();
    }

    /**
     * Makes these the selected virts, heard by the listeners as one change.
     */
    public void setSelection(List<? extends VirtItem> items) {
        // Compared as sets, so the same virts in another order fire nothing and keep their old
        // order.
        if (!selected.equals(new LinkedHashSet<>(items))) {
            selected.clear();
            selected.addAll(items);
            fire();
        }
    }

    public void clear() {
        if (!selected.isEmpty()) {
            selected.clear();
            fire();
        }
    }

    public boolean isSelected(VirtItem item) {
        return selected.contains(item);
    }

    public List<VirtItem> getSelected() {
        return new ArrayList<>(selected);
    }

    public void addListener(Consumer<List<VirtItem>> listener) {
        listeners.add(listener);
    }

    private void fire() {
        // One copy is made per change and given to all listeners; it does not follow later changes
        // to the model.
        List<VirtItem> selection = getSelected();
        listeners.forEach(listener -> listener.accept(selection));
    }
}
