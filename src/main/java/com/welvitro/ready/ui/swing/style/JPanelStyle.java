package com.welvitro.ready.ui.swing.style;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The look of a panel made by a panel builder: its layout, the constraints it is added to its
 * container with, its background and border. Subclasses set the fields they need.
 */
public class JPanelStyle {
    public LayoutManager layout;
    public Object constraints;
    public Color background;
    public Border border;

    /**
     * A line along the top edge with the given padding inside it.
     */
    protected static Border createTopLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(1, 0, 0, 0, top, left, bottom, right);
    }

    protected static Border createBottomLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(0, 0, 1, 0, top, left, bottom, right);
    }

    /**
     * Lines along the top and bottom edges with the given padding inside them.
     */
    protected static Border createEnclosedLineBorder(int top, int left, int bottom, int right) {
        return lineBorder(1, 0, 1, 0, top, left, bottom, right);
    }

    private static Border lineBorder(int lineTop, int lineLeft, int lineBottom, int lineRight,
                                     int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(lineTop, lineLeft, lineBottom, lineRight, GlobalStyles.defaultBorderColor()),
                BorderFactory.createEmptyBorder(top, left, bottom, right));
    }
}
