package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table of properties (name and value), its header drawn by a renderer whose background can be
 * set.
 */
public class PropertiesTable extends JTable {
    public PropertiesTable(TableModel model) {
        super(model);
        getTableHeader().setDefaultRenderer(new PropertiesHeaderTableCellRenderer());
        getTableHeader().setReorderingAllowed(false);
    }

    public static class PropertiesHeaderTableCellRenderer extends DefaultTableCellRenderer {
        private Color componentBackgroundColor;

        public void setComponentBackgroundColor(Color componentBackgroundColor) {
            this.componentBackgroundColor = componentBackgroundColor;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (componentBackgroundColor != null) {
                component.setBackground(componentBackgroundColor);
            }
            return component;
        }
    }

    /**
     * The border of a body cell: a grid line below it, a focus line around it when it has focus.
     */
    public static javax.swing.border.Border getCustomCellBorder(int row, int column, boolean hasFocus, Color gridColor) {
        javax.swing.border.Border grid = javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, gridColor);
        return hasFocus ? javax.swing.BorderFactory.createCompoundBorder(grid,
                javax.swing.BorderFactory.createLineBorder(gridColor.darker())) : grid;
    }

    /**
     * Renders a body cell of a properties table with the table's cell border.
     */
    public static class PropertiesTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setBorder(getCustomCellBorder(row, column, hasFocus, table.getGridColor()));
            return component;
        }
    }
}
