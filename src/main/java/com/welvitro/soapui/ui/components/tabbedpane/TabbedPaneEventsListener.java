package com.welvitro.soapui.ui.components.tabbedpane;

import java.awt.Component;

/**
 * Told when the user clicks a tab of a tabbed pane or a tabbed panel header.
 */
public interface TabbedPaneEventsListener {
    void onTabItemClick(Component source, int tabIndex);
}
