package com.welvitro.soapui.ui.components.tabbedpane.header;

/**
 * Where a tabbed panel header sits: above its content (tabs open downwards) or below it.
 */
public enum TabbedPanelHeaderType {
    TOP,
    BOTTOM
}
