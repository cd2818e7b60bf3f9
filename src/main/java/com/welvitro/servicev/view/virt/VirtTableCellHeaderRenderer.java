package com.welvitro.servicev.view.virt;

import com.welvitro.ready.history.view.SoapUIResultsStyles;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header cells of the virt tables: the column name, left-aligned and bold, on the panel
 * background with a line under it.
 */
public class VirtTableCellHeaderRenderer extends DefaultTableCellRenderer {

    public VirtTableCellHeaderRenderer() {
        setHorizontalAlignment(JLabel.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setFont(GlobalStyles.regularBoldFont());
        setBackground(GlobalStyles.getDefaultPanelBackgroundColor());
        setBorder(BorderFactory.createCompoundBorder(SoapUIResultsStyles.tableHeaderBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        return this;
    }
}
