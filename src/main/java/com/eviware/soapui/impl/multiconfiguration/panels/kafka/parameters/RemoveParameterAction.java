/*
 * Action that removes the selected row from a Kafka metadata table and never leaves the table
 * empty. It starts disabled, so other code has to enable it. release clears the table reference,
 * so the action must not run after release.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class RemoveParameterAction extends AbstractAction implements Releasable {

    private static final String DESCRIPTION_TEXT = "Remove selected parameter";
    private static final String SHORT_DESCRIPTION_TEXT = "Remove";

    private final ImageIcon removeIcon = UISupport.createImageIcon("/remove.svg");
    private JTable table;

    public RemoveParameterAction(JTable table) {
        super(DESCRIPTION_TEXT);

        this.table = table;
        // The long text is the action name, the icon is its small icon, and the short text serves
        // as the tooltip.
        putValue(SMALL_ICON, removeIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_TEXT);
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TableModel model = table.getModel();
        // Tables backed by any other model are ignored.
        if (!(model instanceof KafkaMetadataTableModel)) {
            return;
        }

        KafkaMetadataTableModel metadataModel = (KafkaMetadataTableModel) model;
        metadataModel.removeRow(table.getSelectedRow());
        // When the last row is removed, a blank HEADER row is added, the same row
        // KafkaMetadataTable seeds into an empty model.
        if (metadataModel.getRowCount() == 0) {
            metadataModel.addMetadataParameter(new KafkaMetadataParameter("", KafkaParameterType.HEADER, null));
        }
    }

    @Override
    public void release() {
        table = null;
    }
}
