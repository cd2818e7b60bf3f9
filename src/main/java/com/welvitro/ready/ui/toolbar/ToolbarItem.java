package com.welvitro.ready.ui.toolbar;

import javax.swing.JComponent;

/**
 * A component placed on a toolbar at its index (left to right) among the group's actions.
 */
public interface ToolbarItem {
    JComponent getComponent();

    int getToolbarIndex();

    boolean needsMargin();
}
