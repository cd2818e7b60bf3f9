/*
 * Paints tabs as flat fills with rounded upper corners and a thin border, and paints no focus
 * rectangle. A mouse listener forwards tab clicks to the pane. The listener is added and removed
 * together with the base listeners, so replacing the UI leaves no stale click listener on the
 * pane.
 */
package com.welvitro.soapui.ui.components.tabbedpane;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat tabs with rounded upper corners; a click on a tab is reported to the pane's listener.
 */
public class TabbedPaneUI extends BasicTabbedPaneUI {
    /**
     * The corner radius in pixels; the shape helpers double it into the arc width and height of
     * the rounded rectangle.
     */
    private static final int TAB_ARC = 5;

    private final MouseAdapter clickListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            int index = tabForCoordinate(tabPane, e.getX(), e.getY());
            // A click outside every tab gives -1 and is ignored. A pane that is not a TabbedPane,
            // which is the type offering onTabItemClick, is ignored too.
            if (index >= 0 && tabPane instanceof TabbedPane) {
                ((TabbedPane) tabPane).onTabItemClick(index);
            }
        }
    };

    @Override
    protected void installListeners() {
        super.installListeners();
        tabPane.addMouseListener(clickListener);
    }

    @Override
    protected void uninstallListeners() {
        tabPane.removeMouseListener(clickListener);
        super.uninstallListeners();
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
                                      boolean isSelected) {
        // The selected tab takes the pane's own background so it blends into the content; the
        // other tabs use the style's unselected colour.
        g.setColor(isSelected ? tabPane.getBackground() : GlobalStyles.TabbedPaneControl.UNSELECTED_ITEM_BACKGROUND_COLOR);
        TabbedPaneUITools.paintTopTabBackground(g, x, y, w, h, TAB_ARC);
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
                                  boolean isSelected) {
        g.setColor(GlobalStyles.defaultBorderColor());
        TabbedPaneUITools.paintTopTabBorder(g, x, y, w, h, TAB_ARC);
    }

    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, java.awt.Rectangle[] rects, int tabIndex,
                                       java.awt.Rectangle iconRect, java.awt.Rectangle textRect, boolean isSelected) {
        // flat tabs show the selection by their colour only
    }
}
