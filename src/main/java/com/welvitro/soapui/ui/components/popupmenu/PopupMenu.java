package com.welvitro.soapui.ui.components.popupmenu;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A flyout menu opened at a screen point (where a hover action was clicked), over the active
 * window.
 */
public class PopupMenu extends JPopupMenu {
    private final int x;
    private final int y;

    public PopupMenu(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void showAtLocation() {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (owner == null) {
            setLocation(x, y);
            setVisible(true);
            return;
        }
        Point point = new Point(x, y);
        SwingUtilities.convertPointFromScreen(point, owner);
        show(owner, point.x, point.y);
    }
}
