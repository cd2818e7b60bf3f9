/*
 * Project action that opens a dialog for creating an API definition. Each perform builds a new
 * `CreateApiDefinitionDialog` for the given project and shows it.
 */
package com.welvitro.ready.ui.actions.common.services;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.project.CreateApiDefinitionDialog;

/**
 * Opens the dialog that creates an empty API definition in the project.
 */
public class CreateApiDefinitionAction extends AbstractSoapUIAction<WsdlProject> {
    public CreateApiDefinitionAction() {
        super("Create API Definition", "Creates a new API definition in this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // The extra parameter is ignored, and a fresh dialog means nothing carries over between
        // uses.
        new CreateApiDefinitionDialog(project).setVisible(true);
    }
}
