/*
 * Acts as both renderer and editor for a table column and reuses one set of components for every
 * cell. Rendering shows the value as label text. Editing puts the value in a text field whose
 * popup menu holds the Get Data menu, and the edited value is read back as that field's text.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell holding a value that may contain property expansions: edited as text, with a
 * "..." button opening the "Get Data" menu of the properties that can be expanded for the model
 * item.
 */
public class GetDataCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    /**
     * These components are shared by all rows; the renderer panel is refilled for each cell
     * painted.
     */
    private final JLabel rendererLabel = new JLabel();
    private final JPanel rendererPanel = new JPanel(new BorderLayout());
    private final JPanel editorPanel = new JPanel(new BorderLayout());
    private final JTextField textField = new JTextField();

    public GetDataCell(ModelItem modelItem) {
        rendererPanel.add(rendererLabel, BorderLayout.CENTER);
        rendererPanel.setOpaque(true);

        // The button listener below shows the popup menu that this call attaches; without this
        // call getComponentPopupMenu would return null.
        PropertyExpansionUI.addGetDataMenuItem(textField, modelItem);
        JButton getDataButton = new JButton("...");
        getDataButton.setToolTipText("Get Data");
        getDataButton.addActionListener(e -> textField.getComponentPopupMenu().show(getDataButton, 0, getDataButton.getHeight()));
        editorPanel.add(textField, BorderLayout.CENTER);
        editorPanel.add(getDataButton, BorderLayout.EAST);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
                                                   int row, int column) {
        // A null value shows as an empty cell instead of the text "null".
        rendererLabel.setText(value == null ? "" : value.toString());
        return rendererPanel;
    }

    protected void setRendererBackground(Color color) {
        rendererPanel.setBackground(color);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        textField.setText(value == null ? "" : value.toString());
        return editorPanel;
    }

    @Override
    public Object getCellEditorValue() {
        // Always returns a String, whatever type the cell held before editing, so the model
        // receives text.
        return textField.getText();
    }
}
