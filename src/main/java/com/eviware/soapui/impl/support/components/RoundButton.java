/*
 * A JButton that turns off its default background, border and focus painting and paints its own
 * rounded background before the usual text and icon. The highlight colour is used only when it is
 * set, the mouse is over the button and the button is enabled. Otherwise the button's background
 * colour fills the shape.
 */
package com.eviware.soapui.impl.support.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A button painted as a filled shape with rounded corners, in its highlight colour while the
 * mouse is over it (when one is set).
 */
public class RoundButton extends JButton {
    /**
     * Width and height of the corner arcs in pixels. An arc of 0 gives square corners.
     */
    private final int arc;
    private Color highlightBackgroundColor;

    public RoundButton(int arc) {
        this.arc = arc;
        // Without this, super.paintComponent would paint a rectangular background over the rounded
        // shape.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        // Lets the button model report isRollover, which the highlight depends on.
        setRolloverEnabled(true);
    }

    public void setHighlightBackgroundColor(Color highlightBackgroundColor) {
        this.highlightBackgroundColor = highlightBackgroundColor;
        // Repaints at once so a new colour shows without waiting for the mouse.
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy keeps the antialiasing hint and the colour from leaking into the painting done by
        // super.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean highlighted = highlightBackgroundColor != null && getModel().isRollover() && isEnabled();
        g2.setColor(highlighted ? highlightBackgroundColor : getBackground());
        // The -1 keeps the shape inside the bounds. A 100×30 button fills 99×29.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
        g2.dispose();
        // Called after the fill so the text and icon are drawn on top of the background.
        super.paintComponent(g);
    }
}
