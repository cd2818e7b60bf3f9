/*
 * Edits a mutable property holder as a two-column name/value table whose model reads every row
 * straight from the holder, keeping no copy, and writes edits back through it. The Add and Remove
 * toolbar buttons change the holder and then call updateModel so the table reloads its rows. The
 * cell renderer can mask the values of rows that a subclass marks hidden through isValueHidden.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.soapui.ui.components.PropertiesTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 * The properties of a holder in an editable name/value table, with a toolbar to add and remove
 * them.
 */
public class PropertyHolderTable extends JPanel {
    /**
     * Base name for added properties; numbers are appended when it is taken.
     */
    static final String NEW_PROPERTY_NAME = "property";

    private final MutableTestPropertyHolder holder;
    private final PropertiesModel model = new PropertiesModel();
    /**
     * The table is built over the model, so the model field must be initialised first, as its
     * declaration order ensures.
     */
    private final PropertiesTable propertiesTable = new PropertiesTable(model);
    private final JXToolBar toolbar = new JXToolBar();

    public PropertyHolderTable(MutableTestPropertyHolder holder) {
        super(new BorderLayout());
        this.holder = holder;
        toolbar.add(new JButton(new AbstractAction("Add") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = NEW_PROPERTY_NAME;
                // Tries "property", then "property1", "property2" and so on; if "property" and
                // "property1" exist, the new one is "property2".
                for (int i = 1; holder.hasProperty(name); i++) {
                    name = NEW_PROPERTY_NAME + i;
                }
                holder.addProperty(name);
                // The holder grew by a row, so the whole table is reloaded for the new row count.
                updateModel();
            }
        }));
        toolbar.add(new JButton(new AbstractAction("Remove") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = propertiesTable.getSelectedRow();
                // With no row selected getSelectedRow gives -1 and nothing is removed.
                if (row >= 0) {
                    // The selected row number is used as the holder's property index, and the
                    // property is removed by its name.
                    holder.removeProperty(holder.getPropertyAt(row).getName());
                    updateModel();
                }
            }
        }));
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(propertiesTable), BorderLayout.CENTER);
    }

    /**
     * For tables that build their own model, table and toolbar (and override the getters).
     */
    protected PropertyHolderTable() {
        super(new BorderLayout());
        // Adds no buttons and places no table in the panel; the subclass lays out its own parts.
        this.holder = null;
    }

    /**
     * Whether the value of the row's property is shown masked; none is here.
     */
    protected boolean isValueHidden(int row) {
        // Subclasses override this to mask chosen rows; the row is a model index.
        return false;
    }

    public JXToolBar getToolbar() {
        return toolbar;
    }

    public PropertiesTable getPropertiesTable() {
        return propertiesTable;
    }

    /**
     * Shows the holder's properties again, after they were changed behind the table.
     */
    public void updateModel() {
        // Makes the table ask again for the row count and every cell, which an add or removal
        // needs since the row count changes.
        model.fireTableDataChanged();
    }

    private class PropertiesModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            // Read from the holder on each call, so the table always shows its current properties.
            return holder.getPropertyCount();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            TestProperty property = holder.getPropertyAt(row);
            return column == 0 ? property.getName() : property.getValue();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // A read-only property has neither its name nor its value editable.
            return !holder.getPropertyAt(row).isReadOnly();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            TestProperty property = holder.getPropertyAt(row);
            if (column == 0) {
                // The name column renames by the property's current name; the value is turned into
                // text with String.valueOf, so null becomes "null".
                holder.renameProperty(property.getName(), String.valueOf(value));
            } else {
                property.setValue(String.valueOf(value));
            }
            // Only this row is repainted after the edit.
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Renders a cell of the table; a cell marked as a value cell shows a hidden value masked.
     */
    public static class PropertiesTableCellRenderer extends PropertiesTable.PropertiesTableCellRenderer {
        private static final String MASK = "********";
        private final PropertyHolderTable holderTable;
        /**
         * False by default, so no value is masked until it is set.
         */
        protected boolean needHideValue;

        public PropertiesTableCellRenderer(PropertyHolderTable holderTable) {
            this.holderTable = holderTable;
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            java.awt.Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // convertRowIndexToModel maps the view row to the model row, which can differ once the
            // table is sorted or filtered; null cells are never masked.
            if (needHideValue && value != null && holderTable.isValueHidden(table.convertRowIndexToModel(row))) {
                setText(MASK);
            }
            return component;
        }
    }
}
