/*
 * Workspace action that opens the integration dialog for the chosen workspace, where a project is
 * created from an external source.
 */
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.project.integration.IntegrationDialog;

/**
 * Opens the dialog that creates a project through one of the integrations.
 */
@ActionConfiguration(targetType = WorkspaceImpl.class)
public class OpenIntegrationDialogAction extends AbstractSoapUIAction<WorkspaceImpl> {
    public OpenIntegrationDialogAction() {
        super("Create Project via Integration", "Creates a project from an API of an external source");
    }

    @Override
    public void perform(WorkspaceImpl workspace, Object param) {
        // The dialog gets the workspace so that it can add the project it creates.
        new IntegrationDialog(workspace).setVisible(true);
    }
}
