package com.welvitro.ready.ui.actions.common.services;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.project.discoverapi.DiscoverAPIDialog;

/**
 * Opens the dialog that discovers an API and adds it to the project.
 */
public class DiscoverApiDialogAction extends AbstractSoapUIAction<WsdlProject> {
    public DiscoverApiDialogAction() {
        super("Discover API", "Discovers an API and adds it to this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        new DiscoverAPIDialog(project).setVisible(true);
    }
}
