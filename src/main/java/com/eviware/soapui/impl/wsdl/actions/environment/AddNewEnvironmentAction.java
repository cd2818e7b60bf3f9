/*
 * Toolbar action that asks for a new environment name in a CreateEnvironmentDialog and, if the
 * dialog is approved, passes the project and that name to the inherited addEnvironment.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.environment.CreateEnvironmentDialog;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

public class AddNewEnvironmentAction extends AbstractNewEnvironmentAction {

    private WsdlProjectPro project;

    public AddNewEnvironmentAction(WsdlProjectPro project) {
        putValue(SMALL_ICON, UISupport.createImageIcon("/add_item.svg"));
        putValue("rolloverIcon", UISupport.createImageIcon("/add_item_hovered.svg"));
        putValue("disabledIcon", UISupport.createImageIcon("/add_item_disabled.svg"));
        putValue(SHORT_DESCRIPTION, "Adds a new Environment for the Project");
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CreateEnvironmentDialog dialog = new CreateEnvironmentDialog(project);
        UISupport.showDialog(dialog);

        // A dialog that is not approved leaves the project unchanged. The boolean returned by
        // addEnvironment is ignored.
        if (dialog.isApproved()) {
            addEnvironment(project, dialog.getEnvironmentName());
        }
    }
}
