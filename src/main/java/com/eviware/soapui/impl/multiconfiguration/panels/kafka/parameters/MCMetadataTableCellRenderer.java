/*
 * Renders ordinary metadata table cells with the shared column borders, regular font and enabled
 * text color. The background switches between the selected color and the table background.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MCMetadataTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            jc.setBorder(column == CellRendererStyle.DEFAULT_INDEX ? CellRendererStyle.firstColumnBorder : CellRendererStyle.otherColumnBorder);
        }
        component.setFont(CellRendererStyle.regularFont);
        component.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        // This is set on every call because DefaultTableCellRenderer reuses one component for all
        // cells; without it, a selected cell's color would carry over to the next cell.
        component.setBackground(isSelected ? GlobalStyles.Common.BACKGROUND_SELECTED_COLOR : GlobalStyles.Table.BACKGROUND_COLOR);
        return component;
    }
}
