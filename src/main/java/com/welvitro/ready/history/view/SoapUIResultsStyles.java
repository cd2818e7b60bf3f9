package com.welvitro.ready.history.view;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Look of the result and log tables: the selection colour, the table font and the line under the
 * header row.
 */
public final class SoapUIResultsStyles {

    private SoapUIResultsStyles() {
    }

    /**
     * Colour behind selected cells; the text keeps its own colour.
     */
    public static Color tableSelectionForeground() {
        return GlobalStyles.getDefaultSelectedColor();
    }

    public static Font defaultTableFont() {
        return GlobalStyles.regularFont();
    }

    public static Border tableHeaderBorder() {
        return BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor());
    }
}
