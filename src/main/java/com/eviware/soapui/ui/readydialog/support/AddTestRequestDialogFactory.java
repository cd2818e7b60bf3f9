package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.model.ModelItem;

/**
 * Makes the dialogs that pick the API item a test request is linked to.
 */
public class AddTestRequestDialogFactory {
    public AddMCRestTestMethodDialog createMCRestTestMethodDialog(String title, String description, ModelItem project) {
        return new AddMCRestTestMethodDialog(title, description, project);
    }
}
