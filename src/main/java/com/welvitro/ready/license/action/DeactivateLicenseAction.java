/*
 * Asks the user to confirm, then deactivates each valid node-locked licence among the Ready API
 * licence managers, deleting its file. It finishes by reporting how many were deactivated.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deactivates the node-locked licences of this machine (their files are removed), after the user
 * confirms, so they can be activated elsewhere.
 */
public class DeactivateLicenseAction extends AbstractAction {

    public DeactivateLicenseAction() {
        super("Deactivate");
        putValue(SHORT_DESCRIPTION, "Deactivates the licenses installed on this computer");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!UISupport.confirm("Deactivate the licenses installed on this computer?", "Deactivate Licenses")) {
            return;
        }
        int deactivated = 0;
        for (LicenseManagerService licenseManager : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers()) {
            // Invalid and floating licences are skipped. deactivateLicense returns non-zero on
            // success, so only those calls are counted.
            if (licenseManager.isLicenseValid() && !licenseManager.isFloatingLicense() && licenseManager.deactivateLicense(true) != 0) {
                deactivated++;
            }
        }
        // Zero covers two cases: no eligible licence, or every attempt failed. The same message is
        // shown for both.
        if (deactivated == 0) {
            UISupport.showErrorMessage("No license was deactivated.");
        } else {
            UISupport.showInfoMessage(deactivated + " license(s) deactivated.");
        }
    }
}
