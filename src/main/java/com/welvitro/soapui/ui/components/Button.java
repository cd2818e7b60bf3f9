/*
 * Copies the colours and corner arc from its builder when constructed, and switches off Swing's
 * own content fill, border and focus painting. paintComponent draws the rounded fill and outline
 * itself, then lets JButton paint the text and icon on top. Rollover is enabled so the model
 * reports hovering, which selects the hover fill. Of the look, only the arc and text margin can
 * change after construction.
 */
package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A flat button drawn in the look of its {@link ButtonBuilder}: a rounded fill (another while
 * hovered) and an optional border line. The with-methods set a property and return the button.
 */
public class Button extends JButton {
    /**
     * A null fill draws no background.
     */
    private final Color background;
    /**
     * When null, the normal fill stays while hovered.
     */
    private final Color hoverBackground;
    /**
     * When null, no outline is drawn.
     */
    private final Color borderColor;
    /**
     * Corner radius; the shapes get arc * 2 as their arc diameter, so the default 4 rounds with an
     * 8-pixel arc.
     */
    private int arc;

    public Button(ButtonBuilder builder) {
        this.background = builder.background;
        this.hoverBackground = builder.hoverBackground;
        this.borderColor = builder.borderColor;
        this.arc = builder.arc;
        if (builder.action != null) {
            setAction(builder.action);
        }
        setForeground(builder.foreground);
        setFont(builder.font);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
        setRolloverEnabled(true);
        setTextMargin(builder.textMargin);
    }

    /**
     * The space left and right of the text.
     */
    public void setTextMargin(int margin) {
        // The empty border only adds space: a fixed 4 pixels above and below the text, and the
        // margin on each side.
        setBorder(BorderFactory.createEmptyBorder(4, margin, 4, margin));
    }

    public void setArc(int arc) {
        this.arc = arc;
        // Repainted so the new corners show at once.
        repaint();
    }

    public Button withAction(Action action) {
        setAction(action);
        return this;
    }

    public Button withText(String text) {
        setText(text);
        return this;
    }

    public Button withIcon(Icon icon) {
        setIcon(icon);
        return this;
    }

    public Button withRolloverIcon(Icon icon) {
        setRolloverIcon(icon);
        return this;
    }

    public Button withDisabledIcon(Icon icon) {
        setDisabledIcon(icon);
        return this;
    }

    public Button withFont(Font font) {
        setFont(font);
        return this;
    }

    /**
     * Fixes the size: preferred and minimum size both become the given one.
     */
    public Button withSize(Dimension size) {
        setPreferredSize(size);
        setMinimumSize(size);
        return this;
    }

    public Button withHorizontalTextAlign(int alignment) {
        setHorizontalAlignment(alignment);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy of the graphics is used so the antialiasing hint and colour do not leak into
        // super.paintComponent. It is disposed in finally even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The hover fill is used only when the button is enabled, the pointer is over it and a
            // hover colour exists.
            Color fill = isEnabled() && getModel().isRollover() && hoverBackground != null ? hoverBackground : background;
            if (fill != null) {
                g2.setColor(fill);
                // Width and height are reduced by one so the right and bottom edges of the outline
                // stay inside the component.
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc * 2, arc * 2);
            }
            if (borderColor != null) {
                g2.setColor(borderColor);
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc * 2, arc * 2);
            }
        } finally {
            g2.dispose();
        }
        // Called after the shape is drawn so text and icon paint over it. Content-area filling is
        // off, so this does not cover the fill.
        super.paintComponent(g);
    }
}
