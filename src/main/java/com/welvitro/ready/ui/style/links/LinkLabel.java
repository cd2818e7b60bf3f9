/*
 * A JLabel drawn as underlined HTML with a hand cursor, running a Runnable on each mouse click.
 */
package com.welvitro.ready.ui.style.links;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Underlined text that runs an action when clicked.
 */
class LinkLabel extends JLabel {
    LinkLabel(String text, Runnable onClick) {
        // The text goes into the HTML unescaped, so markup in it is rendered.
        super("<html><u>" + text + "</u></html>");
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onClick.run();
            }
        });
    }
}
