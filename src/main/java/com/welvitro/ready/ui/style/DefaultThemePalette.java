/*
 * Fixed light-theme colours, built from RGB components.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * Colors of the light theme.
 */
public class DefaultThemePalette {

    /**
     * Same five names as the dark palette's class, with opaque RGB values; SEPARATOR_COLOR is
     * black.
     */
    public static class RSyntaxTextAreaSyntax {
        public static final Color LITERAL_STRING_COLOR = new Color(42, 0, 255);
        public static final Color LITERAL_NUMBER_COLOR = new Color(100, 0, 200);
        public static final Color VARIABLE_COLOR = new Color(0, 0, 192);
        public static final Color ERROR_COLOR = new Color(255, 0, 0);
        public static final Color SEPARATOR_COLOR = new Color(0, 0, 0);
    }
}
