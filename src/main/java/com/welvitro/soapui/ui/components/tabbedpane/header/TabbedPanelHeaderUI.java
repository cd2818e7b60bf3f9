/*
 * Gives a TabbedPanelHeader its mouse behaviour through one adapter registered for both button and
 * motion events. Moving the pointer updates the hovered tab, leaving the header clears it with the
 * header's invalid-index constant, and a click on a tab is forwarded. The casts mean this UI works
 * only when installed on a TabbedPanelHeader.
 */
package com.welvitro.soapui.ui.components.tabbedpane.header;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Mouse handling of a tabbed panel header: the tab under the pointer is hovered, and a click on a
 * tab is reported to the header's listener.
 */
public class TabbedPanelHeaderUI extends BasicPanelUI {
    private final MouseAdapter mouseHandler = new MouseAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            TabbedPanelHeader header = (TabbedPanelHeader) e.getComponent();
            header.setHoverTabIndex(header.findTabForCoordinate(e.getX(), e.getY()));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            ((TabbedPanelHeader) e.getComponent()).setHoverTabIndex(TabbedPanelHeader.INCORRECT_TAB_INDEX);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            TabbedPanelHeader header = (TabbedPanelHeader) e.getComponent();
            int index = header.findTabForCoordinate(e.getX(), e.getY());
            // Clicks that hit no tab are dropped here, while mouseMoved passes whatever index the
            // lookup returns straight to the hover state.
            if (index != TabbedPanelHeader.INCORRECT_TAB_INDEX) {
                header.onTabItemClick(index);
            }
        }
    };

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.addMouseListener(mouseHandler);
        c.addMouseMotionListener(mouseHandler);
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Removal mirrors installUI, so a replaced UI leaves no handler on the component.
        c.removeMouseListener(mouseHandler);
        c.removeMouseMotionListener(mouseHandler);
        super.uninstallUI(c);
    }
}
