/*
 * Renders header-style cells with the shared column borders, regular font and enabled text color.
 * The background is always the alternate header color, whatever the selection.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MCHeaderCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            jc.setBorder(column == CellRendererStyle.DEFAULT_INDEX ? CellRendererStyle.firstColumnBorder : CellRendererStyle.otherColumnBorder);
        }
        // DefaultTableCellRenderer returns itself as the component, so styling this renderer also
        // styles the returned component.
        setFont(CellRendererStyle.regularFont);
        setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        setBackground(GlobalStyles.Table.HEADER_ALT_BACKGROUND_COLOR);

        return component;
    }
}
