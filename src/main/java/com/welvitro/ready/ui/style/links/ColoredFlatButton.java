package com.welvitro.ready.ui.style.links;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A flat call-to-action button: white text on a coloured fill, running the callback when clicked.
 */
public class ColoredFlatButton extends JButton {
    public ColoredFlatButton(String text, Runnable callback, Color color) {
        super(text);
        setBackground(color);
        setForeground(Color.WHITE);
        setOpaque(true);
        setBorderPainted(false);
        setFocusPainted(false);
        setBorder(BorderFactory.createEmptyBorder(6, 16, 6, 16));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(e -> callback.run());
    }
}
