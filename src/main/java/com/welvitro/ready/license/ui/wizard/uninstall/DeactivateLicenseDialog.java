/*
 * Shows the export and deactivate view from the view factory in a modal dialog over the main
 * window.
 */
package com.welvitro.ready.license.ui.wizard.uninstall;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Modal dialog around the export and deactivate view of a module's licence.
 */
public class DeactivateLicenseDialog extends JDialog {

    public DeactivateLicenseDialog(LicenseManagerService licenseManager, LicenseManagerViewHandler viewHandler, LicenseViewFactory viewFactory) {
        super(UISupport.getMainFrame(), "Export / Deactivate License", true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The view gets this dialog's dispose as its close callback, so running it closes the
        // dialog.
        getContentPane().add(viewFactory.createDeactivateLicenseView(licenseManager, viewHandler, this::dispose));
    }
}
