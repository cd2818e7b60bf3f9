package com.welvitro.soapui.ui.components.combobox;

/**
 * Told when an item is selected or deselected.
 */
public interface SelectListener {
    void selectStatusChanged(PinnableItem item);
}
