/*
 * A styled combo box of PinnableItem entries whose renderer shows each entry's text in place of
 * its toString result.
 */
package com.welvitro.soapui.ui.components.combobox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A styled combo box of pinnable entries, each shown by its text.
 */
public class PinnableComboBox extends ComboBox<PinnableItem> {

    public PinnableComboBox(ComboBoxStyle comboBoxStyle) {
        super(comboBoxStyle);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
                // Any other value, including the null shown when nothing is selected, goes to the
                // default renderer unchanged.
                Object text = value instanceof PinnableItem ? ((PinnableItem) value).getText() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
            }
        });
    }
}
