/*
 * Project action that opens the API import dialog. Each perform builds a new `ImportApiDialog` for
 * the given project and shows it.
 */
package com.welvitro.ready.ui.actions.common.services.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.project.importapi.ImportApiDialog;

/**
 * Opens the dialog that imports an API definition into the project.
 */
public class ImportApiDialogAction extends AbstractSoapUIAction<WsdlProject> {
    public ImportApiDialogAction() {
        super("Import API Definition", "Imports an API definition into this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // The extra parameter is not used, and no dialog state is kept between calls.
        new ImportApiDialog(project).setVisible(true);
    }
}
