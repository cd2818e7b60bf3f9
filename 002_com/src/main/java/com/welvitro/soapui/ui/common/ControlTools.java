package com.welvitro.soapui.ui.common;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Measures for drawing controls by hand.
 */
public class ControlTools {
    private static final Canvas MEASURING_COMPONENT = new Canvas();

    private ControlTools() {
    }

    /**
     * The width and height the text takes in the font (its advance and the font's line height).
     */
    public static Dimension getTextDimension(String text, Font font) {
        FontMetrics metrics = MEASURING_COMPONENT.getFontMetrics(font);
        return new Dimension(metrics.stringWidth(text == null ? "" : text), metrics.getHeight());
    }
}
