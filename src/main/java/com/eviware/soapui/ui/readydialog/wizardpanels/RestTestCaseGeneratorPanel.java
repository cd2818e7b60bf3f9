package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.Component;
import java.net.URI;
import java.util.List;

import javax.swing.JLabel;

/**
 * Last wizard step for a test of a REST endpoint: on Finish it creates a test suite and test case
 * with one request step for the URL and method (from the endpoint step, or the first ones handed
 * over by API exploration as "URLs" and "Methods"). Plain request steps need no licence, so the
 * licence service the wizard hands over is not asked.
 */
public class RestTestCaseGeneratorPanel extends WizardStepPanel {
    public RestTestCaseGeneratorPanel(LicenseManagerService licenseManagerService) {
        super(null, null);
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Generate";
    }

    @Override
    protected Component build() {
        return new JLabel("Finish creates a test case with a request to the endpoint.");
    }

    @Override
    public boolean proceed() {
        Object url = getContext().get(URISetupPanel.URL);
        Object method = getContext().get(URISetupPanel.METHOD);
        if (url == null && getContext().get("URLs") != null) {
            url = ((List<?>) getContext().get("URLs")).get(0);
            method = ((List<?>) getContext().get("Methods")).get(0);
        }
        WsdlProject project = (WsdlProject) getContext().get(GenerateVirtPanel.PROJECT);
        if (url == null || project == null) {
            return false;
        }
        String host = URI.create(url.toString()).getHost();
        WsdlTestCase testCase = FunctionalTestGenerator.createTestCase(project, host);
        FunctionalTestGenerator.addRequestStep(testCase, method + " " + url, method.toString(), url.toString(), getContext());
        return FunctionalTestGenerator.save(project, testCase);
    }
}
