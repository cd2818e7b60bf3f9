package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.soapui.ui.components.KafkaApisTreePanel;

/**
 * Picks a Kafka publish or subscribe operation of a project.
 */
public class AddMessageDrivenOperationDialog extends ApiItemSelectionDialog {
    /**
     * The tree shows the Kafka services of the project of start (an operation, preselected, or the
     * project itself).
     */
    public AddMessageDrivenOperationDialog(String title, String description, ModelItem start) {
        super(title, description, new KafkaApisTreePanel(start));
    }

    @Override
    protected boolean isSelectable(ModelItem item) {
        return item instanceof BaseMessageDrivenOperation;
    }
}
