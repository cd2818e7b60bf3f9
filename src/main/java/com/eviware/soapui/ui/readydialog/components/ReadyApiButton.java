package com.eviware.soapui.ui.readydialog.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A flat button with rounded corners, painted in the dialog style: its background fills the rounded
 * shape and a border line follows it.
 */
public class ReadyApiButton extends JButton {
    private int radius = GlobalStyles.defaultBorderArc();

    public ReadyApiButton(Action action) {
        super(action);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        repaint();
    }

    /**
     * Fixes the size of the button: it neither grows nor shrinks in a layout.
     */
    public void setButtonSize(Dimension size) {
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color background = isEnabled() && getModel().isRollover() ? getBackground().darker() : getBackground();
            g2.setColor(background);
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius * 2, radius * 2);
            g2.setColor(GlobalStyles.defaultBorderColor());
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius * 2, radius * 2);
        } finally {
            g2.dispose();
        }
        super.paintComponent(g);
    }
}
