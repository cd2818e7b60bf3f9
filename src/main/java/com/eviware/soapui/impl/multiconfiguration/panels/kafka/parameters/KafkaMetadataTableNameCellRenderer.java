/*
 * Renders the name cell with the drop-down renderer's component, then clears its icon on rows
 * whose TYPE column does not hold the name of the type given at construction, so those rows show
 * text only.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseParamsTableColumns;
import com.welvitro.soapui.ui.common.cellrenderer.DropDownTableCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Renders the name column: rows of the given type (whose names are picked from a list) look like
 * a drop-down, the others like plain text.
 */
public class KafkaMetadataTableNameCellRenderer extends DropDownTableCellRenderer {
    private final KafkaParameterType dropDownType;

    public KafkaMetadataTableNameCellRenderer(KafkaParameterType dropDownType) {
        this.dropDownType = dropDownType;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Reads the row's type from the table model at the TYPE column's index (1, from the enum
        // order), as the type's name string.
        Object type = table.getModel().getValueAt(row, BaseParamsTableColumns.TYPE.ordinal());
        // A null type or any other name clears the icon; a component that is not a JLabel is
        // returned as the superclass built it.
        if (!dropDownType.getName().equals(type) && component instanceof JLabel) {
            ((JLabel) component).setIcon(null);
        }
        return component;
    }
}
