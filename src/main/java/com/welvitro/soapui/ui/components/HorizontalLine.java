package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A one-pixel horizontal line across the width of its container, in the given colour.
 */
public class HorizontalLine extends JComponent {
    private final Color color;

    public HorizontalLine(Color color) {
        this.color = color;
        setPreferredSize(new Dimension(1, 1));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(color);
        g.drawLine(0, 0, getWidth(), 0);
    }
}
