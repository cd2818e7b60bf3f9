package com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a cursor while the mouse is over a component (a split pane divider) and the default one
 * when it leaves. release() removes the handler.
 */
public class ComponentCursorManager extends MouseAdapter {
    private Component component;
    private final Cursor cursor;

    public ComponentCursorManager(Component component, Cursor cursor) {
        this.component = component;
        this.cursor = cursor;
        component.addMouseListener(this);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        component.setCursor(cursor);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        component.setCursor(Cursor.getDefaultCursor());
    }

    public void release() {
        if (component != null) {
            component.removeMouseListener(this);
            component = null;
        }
    }
}
