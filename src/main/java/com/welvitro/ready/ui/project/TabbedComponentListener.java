package com.welvitro.ready.ui.project;

/**
 * Hears the changes the tabs of a tabbed dialog report.
 */
public interface TabbedComponentListener {
    void onComponentChanged(TabbedComponentMessage message);
}
