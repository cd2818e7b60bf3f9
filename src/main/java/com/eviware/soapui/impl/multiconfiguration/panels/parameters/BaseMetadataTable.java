/*
 * Builds a Swing table for editing metadata parameters, doing all layout, editor and renderer
 * setup inside the constructor. A text-field editor serves the string cells, and a combo-box
 * editor fills the type column with names from the subclass's getParameterTypeNames. The shared
 * cell renderer is kept in a protected field so subclasses can register it for more column
 * classes. Header and row heights are both fixed at 24 pixels.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.parameters;

import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.MCHeaderCellRenderer;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.MCMetadataTableCellRenderer;
import com.eviware.soapui.support.components.JUndoableTextField;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.cellrenderer.DropDownTableCellRenderer;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public abstract class BaseMetadataTable extends JTable {
    private static final String METADATA_TYPE_TITLE = "Metadata Type";
    protected static final int NAME_COLUMN_INDEX = 0;
    protected static final int TYPE_COLUMN_INDEX = 1;
    protected static final int PARAMETER_WITH_TYPE_MAX_COUNT = 2;

    protected DefaultCellEditor textFieldCellEditor;
    protected ComboBox comboBox;
    protected JUndoableTextField textField;
    protected JTableHeader header;
    /**
     * Created in initializeTable and registered here for String columns. Subclasses reuse this
     * instance for their own column classes after the base constructor returns.
     */
    protected MCMetadataTableCellRenderer MCMetadataTableCellRenderer;

    public BaseMetadataTable(TableModel dm) {
        super(dm);
        initializeTable();
    }

    /**
     * Runs from the base constructor through initializeTable, before any subclass field is
     * assigned, so implementations must not depend on subclass instance state.
     */
    protected abstract String[] getParameterTypeNames();

    private void initializeTable() {
        setRowHeight(24);
        setShowGrid(false);
        setIntercellSpacing(GlobalStyles.Table.EMPTY_DIMENSION);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        textField = new JUndoableTextField(true);
        textFieldCellEditor = new DefaultCellEditor(textField);
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                // Editing is stopped only when focus leaves while the table is no longer on
                // screen. This commits a half-typed value when the panel is hidden instead of
                // leaving an editor open.
                if (!isShowing()) {
                    textFieldCellEditor.stopCellEditing();
                }
            }
        });

        // Only row 0 is probed, so the model's editability for the type column is treated as the
        // same for every row. The drop-down arrow renderer appears only in editable tables.
        if (getModel().isCellEditable(0, TYPE_COLUMN_INDEX)) {
            DropDownTableCellRenderer renderer = new DropDownTableCellRenderer();
            getColumnModel().getColumn(TYPE_COLUMN_INDEX).setCellRenderer(renderer);
        }
        // The combo editor is attached whether or not the table is editable; JTable opens it only
        // for cells the model reports as editable.
        comboBox = ComboBoxFactory.createTableComboBox(METADATA_TYPE_TITLE,
                new DefaultComboBoxModel<>(getParameterTypeNames()));
        getColumnModel().getColumn(TYPE_COLUMN_INDEX).setCellEditor(new DefaultCellEditor(comboBox));

        header = getTableHeader();
        header.setPreferredSize(new Dimension(header.getPreferredSize().width, 24));
        header.setReorderingAllowed(false);

        MCMetadataTableCellRenderer = new MCMetadataTableCellRenderer();
        setDefaultRenderer(String.class, MCMetadataTableCellRenderer);

        MCHeaderCellRenderer renderer = new MCHeaderCellRenderer();
        header.setDefaultRenderer(renderer);
    }
}
