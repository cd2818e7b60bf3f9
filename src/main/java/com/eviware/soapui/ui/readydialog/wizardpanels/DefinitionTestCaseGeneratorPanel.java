package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;

/**
 * Last wizard step for a test from a definition: on Finish it creates a test suite and test case in
 * the chosen project with one request step per method of the imported APIs. Plain request steps
 * need no licence, so the licence service the wizard hands over is not asked.
 */
public class DefinitionTestCaseGeneratorPanel extends WizardStepPanel {
    public DefinitionTestCaseGeneratorPanel(LicenseManagerService licenseManagerService) {
        super(null, null);
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Generate";
    }

    @Override
    protected Component build() {
        return new JLabel("Finish creates a test case with a request for each method of the imported API.");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean proceed() {
        WsdlProject project = (WsdlProject) getContext().get(GenerateVirtPanel.PROJECT);
        List<? extends AbstractRestService> services = (List<? extends AbstractRestService>) getContext().get(GenerateVirtPanel.DEFINITION_SERVICES);
        if (project == null || services == null || services.isEmpty()) {
            return false;
        }
        WsdlTestCase testCase = FunctionalTestGenerator.createTestCase(project, services.get(0).getName());
        return FunctionalTestGenerator.addServiceSteps(testCase, services, getContext()) && FunctionalTestGenerator.save(project, testCase);
    }
}
