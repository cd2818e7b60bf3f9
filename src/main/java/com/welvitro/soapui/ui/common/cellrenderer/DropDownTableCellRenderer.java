package com.welvitro.soapui.ui.common.cellrenderer;

import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.MCMetadataTableCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Renders a table cell whose editor is a combo box so that it looks like one: the value with the
 * drop-down arrow at the right.
 */
public class DropDownTableCellRenderer extends MCMetadataTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            label.setIcon(UIManager.getIcon("Table.descendingSortIcon"));
            label.setHorizontalTextPosition(JLabel.LEFT);
        }
        return component;
    }
}
