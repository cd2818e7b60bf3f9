/*
 * Draws a line border with rounded corners and reserves insets for it. The colour is read on every
 * paint, so setColor shows at the next repaint, while arc and thickness stay fixed once the border
 * is built.
 */
package com.welvitro.ready.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A line border with rounded corners. Its colour can be changed in place (hover, focus, disabled).
 */
public class RoundedCornerBorder extends AbstractBorder {
    private Color color;
    private final int arc;
    private final int thickness;

    public RoundedCornerBorder(Color color, int arc) {
        this(color, arc, 1);
    }

    public RoundedCornerBorder(Color color, int arc, int thickness) {
        this.color = color;
        this.arc = arc;
        this.thickness = thickness;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Paints on a copy of the Graphics so the hint, colour and stroke set here do not carry
        // over to the component's other painting; the finally disposes the copy even if drawing
        // throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.setStroke(new BasicStroke(thickness));
            // A stroke is centred on its path, so shifting by half the thickness and shrinking by
            // the whole thickness keeps the line inside the bounds; for example, thickness 3 gives
            // offset 1 and a rectangle 3 pixels narrower and shorter.
            int offset = thickness / 2;
            // drawRoundRect takes the arc's diameter, so doubling arc makes it act as the corner
            // radius.
            g2.drawRoundRect(x + offset, y + offset, width - thickness, height - thickness, arc * 2, arc * 2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Room for the line and the curve of the corners, so content does not draw over them.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Example: thickness 1 and arc 8 give 1 + 4 = 5 on every side; integer division drops the
        // half of an odd arc.
        int inset = thickness + arc / 2;
        insets.set(inset, inset, inset, inset);
        return insets;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }
}
