/*
 * Shows the custom properties of an environment as a three-column table and tracks which property
 * names the user has checked. Rows are read live from the environment's property holder, so the
 * row count and order follow it. The checks are kept by name, so they survive a move and are
 * dropped when the property is removed through this model.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTableWithEmptyState;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.environment.ConfigurableEnvironment;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The custom properties of an environment: a checkbox to pick several, the name and the value.
 */
public class CustomPropertiesTableModel extends AbstractTableModel implements PropertyHolderTableWithEmptyState.PropertyTableModel {
    private static final String[] COLUMNS = {"", "Name", "Value"};

    private final EnvironmentImpl environment;
    /**
     * The checked names; a linked set keeps them unique and in the order they were checked.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public CustomPropertiesTableModel(EnvironmentImpl environment) {
        this.environment = environment;
    }

    public ConfigurableEnvironment getEnvironment() {
        return environment;
    }

    private XmlBeansPropertiesTestPropertyHolder holder() {
        return environment.getPropertyHolder();
    }

    /**
     * The names of the checked properties, in the order they were checked; the list is the
     * caller's.
     */
    public List<String> getSelectedProperties() {
        return new ArrayList<>(selected);
    }

    public void clearSelection() {
        selected.clear();
        // Refires the whole table so every checkbox repaints as unchecked.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return holder().getPropertyCount();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The name column is read-only; the checkbox and the value can be edited.
        return column != 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        TestProperty property = holder().getPropertyAt(row);
        // Column 0 gives a Boolean for the checkbox renderer, column 1 the name, and any other
        // column the value.
        return column == 0 ? selected.contains(property.getName()) : column == 1 ? property.getName() : property.getValue();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The name is looked up first because both the checks and the holder's property are found
        // by name.
        String name = getPropertyNameAt(row);
        if (column == 0) {
            if (Boolean.TRUE.equals(value)) {
                selected.add(name);
            } else {
                selected.remove(name);
            }
        } else {
            // Only the value column reaches this branch for edits; a null value is stored as null,
            // and anything else as its text.
            holder().getProperty(name).setValue(value == null ? null : value.toString());
        }
        fireTableCellUpdated(row, column);
    }

    @Override
    public String getPropertyNameAt(int row) {
        return holder().getPropertyAt(row).getName();
    }

    /**
     * Adds an empty property, unless the environment has one of that name.
     */
    @Override
    public void addProperty(String name) {
        // A duplicate name leaves the table untouched and fires no event.
        if (environment.getProperty(name) == null) {
            environment.addNewProperty(name, "");
            fireTableDataChanged();
        }
    }

    @Override
    public void removeProperty(String name) {
        holder().removeProperty(name);
        // The name is also unchecked, so a removed property is no longer returned as checked.
        selected.remove(name);
        fireTableDataChanged();
    }

    @Override
    public void moveProperty(String name, int targetIndex) {
        // Checks follow the moved property because they are keyed by name, not by row.
        holder().moveProperty(name, targetIndex);
        fireTableDataChanged();
    }
}
