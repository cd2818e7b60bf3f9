/*
 * Action that relinks a multi-configuration test step to an API element chosen in a dialog. It
 * checks the kind of operation the step is linked to now: a message-driven operation opens an
 * operation picker over the project, and a REST resource opens a method picker limited to that
 * resource's interface, with the current method preselected. Any other operation kind, and a
 * dialog closed with no selection, leave the step unchanged.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.support.AddMCRestTestMethodDialog;
import com.eviware.soapui.ui.readydialog.support.AddMessageDrivenOperationDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LinkApiAction extends AbstractAction {

    private static final String LINK_TITLE = "Link Test Step To API";
    /**
     * Shown in both dialogs; the embedded newline splits it into two lines.
     */
    private static final String LINK_DESCRIPTION = "Select an API to link to this test step.\nAny future changes to the API scheme will automatically update the test step.";

    private final ProMultiConfigurationTestStep testStep;

    public LinkApiAction(ProMultiConfigurationTestStep testStep) {
        this.testStep = testStep;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Dispatch is by runtime type; a null operation matches neither branch, so nothing
        // happens.
        Operation operation = testStep.getOperation();
        if (operation instanceof BaseMessageDrivenOperation) {
            linkMessageDrivenOperation((BaseMessageDrivenOperation<?>) operation);
        } else if (operation instanceof RestResource) {
            linkRestResource((RestResource) operation);
        }
    }

    private void linkMessageDrivenOperation(BaseMessageDrivenOperation<?> operation) {
        AddMessageDrivenOperationDialog dialog = UISupport.createAddMessageDrivenOperationDialog(LINK_TITLE, LINK_DESCRIPTION, testStep.getProject(), operation);
        UISupport.showDialog(dialog);
        Object selection = dialog.getSelection();
        if (selection == null) {
            return;
        }
        // Only an Operation selection changes the step, which stores that operation's id; any
        // other object is ignored.
        if (selection instanceof Operation) {
            Operation selectedOperation = (Operation) selection;
            testStep.setOperationId(selectedOperation.getId());
        }
    }

    private void linkRestResource(RestResource operation) {
        AddMCRestTestMethodDialog dialog = UISupport.getAddTestRequestDialogFactory().createMCRestTestMethodDialog(LINK_TITLE, LINK_DESCRIPTION, operation.getProject());
        // Limits the choices to the interface that owns the current resource.
        dialog.filterRestInterfaces(operation.getInterface());
        // Preselects the method whose name is stored in the REST request part of the step's
        // config.
        dialog.setSelection(operation.getRestMethodByName(((MultiConfigurationStepConfig) ((TestStepConfig) testStep.getConfig()).getConfig()).getRestRequestStep().getMethodName()));
        UISupport.showDialog(dialog);
        Object selection = dialog.getSelection();
        if (selection == null) {
            return;
        }
        if (selection instanceof RestMethod) {
            // The method is set only on REST multi-configuration steps; for other step types the
            // selection is ignored.
            if (testStep instanceof RestMultiConfigurationTestStep) {
                ((RestMultiConfigurationTestStep) testStep).setMethod((RestMethod) selection);
            }
        }
    }
}
