package com.welvitro.soapui.ui.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Measures for drawing controls by hand.
 */
public class ControlTools {
    private ControlTools() {
    }

    /**
     * The width and height the text takes in the font (its advance and the font's line height).
     */
    public static Dimension getTextDimension(String text, Font font) {
        Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            FontMetrics metrics = graphics.getFontMetrics(font);
            return new Dimension(metrics.stringWidth(text == null ? "" : text), metrics.getHeight());
        } finally {
            graphics.dispose();
        }
    }
}
