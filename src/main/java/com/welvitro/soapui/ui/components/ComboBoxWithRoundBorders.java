/*
 * Combo box with a rounded border of arc 5 and a cell renderer that colours each row by its state.
 * The renderer is a single reused JLabel. Each call to getListCellRendererComponent sets its text
 * and stores a background colour, and the overridden getBackground returns that stored colour when
 * Swing paints the label.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxStyle;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ComboBoxWithRoundBorders extends ComboBox {

    private static final Color BORDER_COLOR = GlobalStyles.Common.BORDER_COLOR;
    private static final int BORDER_ARC = 5;

    private static final Color BACKGROUND_COLOR = GlobalStyles.ComboBox.ENABLED_COLOR;
    private static final Color BACKGROUND_HOVERED_COLOR = GlobalStyles.ComboBox.HOVERED_COLOR;
    private static final Color BACKGROUND_SELECTED_COLOR = GlobalStyles.ComboBox.SELECTED_COLOR;

    public ComboBoxWithRoundBorders(ComboBoxStyle style) {
        super(style);

        setBorder(new RoundedCornerBorder(BORDER_COLOR, BORDER_ARC));
        setBackground(BACKGROUND_COLOR);

        setRenderer(new StyledComboBoxUIRenderer(this));
    }

    /**
     * Replaces the whole border with a new rounded one in the given colour, and the arc stays at
     * 5.
     */
    public void setBorderColor(Color color) {
        setBorder(new RoundedCornerBorder(color, BORDER_ARC));
    }

    private class StyledComboBoxUIRenderer extends JLabel implements ListCellRenderer {

        private static final int TEXT_LEFT_MARGIN = 8;

        private final JComboBox comboBox;

        private Color backgroundColor;

        public StyledComboBoxUIRenderer(JComboBox comboBox) {
            this.comboBox = comboBox;
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder());
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // A null value renders as empty text.
            setText(value == null ? "" : value.toString());

            // Index -1 is the call for the closed combo's display area, which always uses the
            // plain background. In the popup, the combo's current selection wins over the list
            // highlight. With item 2 selected and the mouse over item 4, row 2 gets the selected
            // colour, row 4 the hovered colour, and every other row the plain one.
            if (index == -1) {
                backgroundColor = BACKGROUND_COLOR;
            } else if (index == comboBox.getSelectedIndex()) {
                backgroundColor = BACKGROUND_SELECTED_COLOR;
            } else if (isSelected) {
                backgroundColor = BACKGROUND_HOVERED_COLOR;
            } else {
                backgroundColor = BACKGROUND_COLOR;
            }

            return this;
        }

        @Override
        public Color getBackground() {
            return backgroundColor;
        }

        /**
         * Every border, including the empty one set in the constructor, is wrapped with an 8-pixel
         * left inset so the text never touches the edge.
         */
        @Override
        public void setBorder(Border border) {
            Border emptyBorder = new EmptyBorder(0, TEXT_LEFT_MARGIN, 0, 0);

            super.setBorder(new CompoundBorder(border, emptyBorder));
        }
    }
}
