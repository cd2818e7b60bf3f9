/*
 * Fixed colours for the dark theme, all final and decoded from hex text when the class loads,
 * grouped by the part of the UI that uses them.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * Colors of the dark theme.
 */
public class DarkThemePalette {
    public static final Color COLOR_27 = Color.decode("#263140");
    public static final Color EXTERNAL_LINK = Color.decode("#4FC3D5");

    public static class Menu {
        public static final Color COLOR_5 = Color.decode("#E8EBEF");
        public static final Color COLOR_16 = Color.decode("#1F2834");
        public static final Color COLOR_17 = Color.decode("#3C4E66");
        public static final Color COLOR_21 = Color.WHITE;
    }

    /**
     * Holds the same five names as the light palette's class of this name, so either set fills the
     * same five syntax slots.
     */
    public static class RSyntaxTextAreaSyntax {
        public static final Color LITERAL_STRING_COLOR = Color.decode("#6A8759");
        public static final Color LITERAL_NUMBER_COLOR = Color.decode("#6897BB");
        public static final Color VARIABLE_COLOR = Color.decode("#9876AA");
        public static final Color ERROR_COLOR = Color.decode("#FF6B68");
        public static final Color SEPARATOR_COLOR = Color.decode("#A9B7C6");
    }
}
