package com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Makes a click anywhere on a component (a header, the padding around an editor) move the focus to
 * the editor, and shows the given cursor over it. release() removes the handler.
 */
public class MouseFocusHandler extends MouseAdapter {
    private JComponent component;
    private final JComponent focusTarget;

    public MouseFocusHandler(JComponent component, Cursor cursor, JComponent focusTarget) {
        this.component = component;
        this.focusTarget = focusTarget;
        component.setCursor(cursor);
        component.addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        focusTarget.requestFocusInWindow();
    }

    public void release() {
        if (component != null) {
            component.removeMouseListener(this);
            component = null;
        }
    }
}
