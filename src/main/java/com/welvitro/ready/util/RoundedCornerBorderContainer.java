/*
 * Wraps one component in a panel that paints a filled, rounded background behind it, with the
 * component filling the centre.
 */
package com.welvitro.ready.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds one component on a filled background with rounded corners.
 */
public class RoundedCornerBorderContainer extends JPanel {
    private final int arc;

    public RoundedCornerBorderContainer(JComponent component, Color background, int arc) {
        super(new BorderLayout());
        this.arc = arc;
        // The panel is not opaque, so the corners outside the rounded shape show what lies behind
        // it; the child is made non-opaque so it does not paint over the fill.
        setOpaque(false);
        setBackground(background);
        component.setOpaque(false);
        add(component, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        // Width and height are reduced by one so the shape fits inside the bounds; unlike
        // RoundedCornerBorder, arc is passed unchanged as the arc diameter.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
        g2.dispose();
        // Runs after the fill; because the panel is not opaque, the superclass painting does not
        // cover it.
        super.paintComponent(g);
    }
}
