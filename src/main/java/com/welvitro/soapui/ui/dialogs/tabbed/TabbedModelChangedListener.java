package com.welvitro.soapui.ui.dialogs.tabbed;

/**
 * Told when the state the dialog shows (which buttons are enabled) may have changed.
 */
public interface TabbedModelChangedListener {
    void onModelChanged();
}
