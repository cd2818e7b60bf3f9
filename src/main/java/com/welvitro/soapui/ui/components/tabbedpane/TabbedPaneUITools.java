package com.welvitro.soapui.ui.components.tabbedpane;

import java.awt.Graphics;

/**
 * Paints tab shapes with the graphics' current colour: a top tab has its upper corners rounded and
 * is open at the bottom, a bottom tab the other way round.
 */
public final class TabbedPaneUITools {
    private TabbedPaneUITools() {
    }

    public static void paintTopTabBackground(Graphics g, int x, int y, int width, int height, int arc) {
        g.fillRoundRect(x, y, width, height + arc, arc * 2, arc * 2);
    }

    public static void paintBottomTabBackground(Graphics g, int x, int y, int width, int height, int arc) {
        g.fillRoundRect(x, y - arc, width, height + arc, arc * 2, arc * 2);
    }

    public static void paintTopTabBorder(Graphics g, int x, int y, int width, int height, int arc) {
        Graphics clipped = g.create(x, y, width + 1, height);
        try {
            clipped.drawRoundRect(0, 0, width, height + arc, arc * 2, arc * 2);
        } finally {
            clipped.dispose();
        }
    }

    public static void paintBottomTabBorder(Graphics g, int x, int y, int width, int height, int arc) {
        Graphics clipped = g.create(x, y, width + 1, height + 1);
        try {
            clipped.drawRoundRect(0, -arc, width, height + arc, arc * 2, arc * 2);
        } finally {
            clipped.dispose();
        }
    }
}
