package com.welvitro.servicev.view.virt.log.table;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Hands the selected cell of the transaction log table to its view once a row or column
 * selection change has settled. One listener sits on the row selection, one on the column
 * selection, so moving within a row also picks the other side's inspector.
 */
class SelectionListener implements ListSelectionListener {

    private final VirtTransactionLogTableView view;
    private final boolean rowSelection;

    SelectionListener(VirtTransactionLogTableView view, boolean rowSelection) {
        this.view = view;
        this.rowSelection = rowSelection;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        JTable table = view.getTable();
        // a column change within the same row is handled by the column listener alone
        if (!rowSelection && table.getSelectedRow() < 0) {
            return;
        }
        view.onCellSelection(table.getSelectedRow(), table.getSelectedColumn());
    }
}
