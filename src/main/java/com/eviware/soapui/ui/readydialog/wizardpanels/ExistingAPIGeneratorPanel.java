package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.welvitro.ready.license.api.LicenseManagerService;

/**
 * Last wizard step for a test of an existing API: on Finish it creates a test suite and test case in
 * the API's project with one request step per method of the API, as for an imported definition.
 */
public class ExistingAPIGeneratorPanel extends DefinitionTestCaseGeneratorPanel {
    public ExistingAPIGeneratorPanel(LicenseManagerService licenseManagerService) {
        super(licenseManagerService);
    }
}
