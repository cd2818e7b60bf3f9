/*
 * Toolbar action with an add icon and tooltip that appends a default parameter row to its table's
 * model.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTableModel;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTable;

public class AddParameterAction extends AbstractAction implements Releasable {

    private static final String SHORT_DESCRIPTION_TEXT = "Add";
    private static final String ADD_PARAMETER_LABEL = "Add new parameter";

    private final ImageIcon smallIcon = UISupport.createImageIcon("/add_item.svg");
    /**
     * Cleared by release, after which clicking the action does nothing.
     */
    private JTable table;

    public AddParameterAction(JTable table) {
        super(ADD_PARAMETER_LABEL);
        this.table = table;
        putValue(SMALL_ICON, smallIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_TEXT);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes the table's model is a BaseMetadataTableModel; any other model throws
        // ClassCastException.
        if (table != null) {
            ((BaseMetadataTableModel) table.getModel()).addDefaultTableParameter();
        }
    }

    @Override
    public void release() {
        table = null;
    }
}
