/*
 * Swing table for Kafka metadata parameters that always starts with at least one row and limits
 * how many rows may have the KAFKA type. The constructor puts a blank HEADER row into an empty
 * model. initializeTable then wires the editors and renderers and adds a listener to the inherited
 * type combo box. getCellEditor gives a KAFKA row a name drop-down limited to the model's valid
 * KAFKA names, and otherwise defers to the base table.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTable;
import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class KafkaMetadataTable extends BaseMetadataTable {

    private static final String DUPLICATE_TYPE_MESSAGE = "Unable to edit the parameter. The parameter type already exists.";
    private static final String NAME_COLUMN_TITLE = "Metadata Name";
    private DefaultCellEditor nameCellEditor;

    public KafkaMetadataTable(TableModel tableModel) {
        super(tableModel);
        // The cast assumes a KafkaMetadataTableModel, so any other model with zero rows throws a
        // ClassCastException here.
        if (tableModel.getRowCount() == 0) {
            ((KafkaMetadataTableModel) tableModel).addMetadataParameter(new KafkaMetadataParameter("", KafkaParameterType.HEADER, null));

        }
        initializeTable();
    }

    @Override
    protected String[] getParameterTypeNames() {
        return KafkaParameterType.getNames();
    }

    private void initializeTable() {
        setDefaultEditor(String.class, textFieldCellEditor);
        setDefaultRenderer(KafkaParameterType.class, MCMetadataTableCellRenderer);
        // Column 0 is the name column and gets its own renderer.
        getColumnModel().getColumn(0).setCellRenderer(
                new KafkaMetadataTableNameCellRenderer(KafkaParameterType.KAFKA)
        );
        comboBox.addActionListener(e -> {
            if (!(getModel() instanceof KafkaMetadataTableModel)) {
                return;
            }

            KafkaMetadataTableModel metadataModel = (KafkaMetadataTableModel) getModel();
            // If more than two parameters have the KAFKA type after a combo change, the selected
            // cell goes back to HEADER in both the editor and the model, and an error is shown.
            // Otherwise the table is only repainted.
            if (metadataModel.getMetadataParameters().stream()
                    .filter(parameter -> parameter.getType().equals(KafkaParameterType.KAFKA)).count() > 2) {
                comboBox.setSelectedItem(KafkaParameterType.HEADER.getName());
                metadataModel.setValueAt(KafkaParameterType.HEADER.getName(), getSelectedRow(), getSelectedColumn());
                UISupport.showErrorMessage(DUPLICATE_TYPE_MESSAGE);
            } else {
                repaint();
            }
        });

        // The drop-down offers only the names the model accepts for the KAFKA type, Key and
        // Partition.
        String[] values = ((KafkaMetadataTableModel) getModel()).getNameValidValuesForKafkaType();
        ComboBox<String> comboBox = ComboBoxFactory.createTableComboBox(NAME_COLUMN_TITLE,
                new DefaultComboBoxModel<>(values));
        nameCellEditor = new DefaultCellEditor(comboBox);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (column == 0) {
            // Column 1 holds the type name as a String, as the model's getValueAt returns it.
            String type = (String) getModel().getValueAt(row, 1);
            if (KafkaParameterType.KAFKA.getName().equals(type)) {
                return nameCellEditor;
            }
        }

        return super.getCellEditor(row, column);
    }
}
