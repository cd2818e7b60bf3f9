/*
 * Offers a single quick-start choice, running a functional test case, and passes the LoadUI
 * module's licence manager to the quick-start dialog. The one-step wizard that follows lists every
 * test case of the workspace's enabled `WsdlProjectPro` projects and keeps a parallel list of the
 * test case objects. On Finish it adds a LoadUI test for the selected case, with the chosen number
 * of users, to that case's project and saves the project. Next stays disabled until a row of the
 * list is selected.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlLoadUITest;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Quick-start entry for a new load test: a load test runs a functional test case of a project with
 * a number of virtual users; it is added to that project, which is saved.
 */
public class QuickCreateLoadTestAction extends AbstractQuickStartAction {
    private static final MessageSupport messages = MessageSupport.getMessages(QuickCreateLoadTestAction.class);

    /**
     * Serves as the option's title and, once it is chosen, comes back as `selectedOption`, which
     * becomes the wizard's header.
     */
    public static final String FUNCTIONAL_TEST_OPTION = messages.get("QuickCreateLoadTestAction.FunctionalTest");

    /**
     * Looked up once for each action instance, when the instance is constructed.
     */
    private final LicenseManagerService licenseManagerService = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI);

    public QuickCreateLoadTestAction() {
        super(messages.get("QuickCreateLoadTestAction.Caption"), "/load_test_icon.svg");
    }

    @Override
    protected void sendAnalytics() {
        Analytics.trackAction(AnalyticsManager.Category.ACTION, ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        QuickStartDialog quickStartDialog = new QuickStartDialog("New Load Test",
                Collections.singletonList(new QuickStartOption(FUNCTIONAL_TEST_OPTION, messages.get("QuickCreateLoadTestAction.FunctionalTest.Description"))),
                null, null, licenseManagerService, messages.get("QuickCreateLoadTestAction.Wizard.Description"));
        // `pack` sizes the dialog to its content before it is shown.
        quickStartDialog.pack();
        return quickStartDialog;
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        // The size is scaled from 800×560 by the screen helper; the help text and URL are null, so
        // the wizard shows no help link.
        return new WizardDialog("New Load Test", selectedOption, ScreenHelper.getScaledDimension(800, 560),
                Collections.singletonList(new LoadTestFromTestCasePanel()), null, null);
    }

    /**
     * The only step: the test case to run and the number of virtual users.
     */
    static class LoadTestFromTestCasePanel extends WizardStepPanel {
        /**
         * Parallel to the list's names: row i of the JList is `testCases.get(i)`, which `proceed`
         * depends on.
         */
        private final List<WsdlTestCase> testCases = new ArrayList<>();
        private JList<String> testCaseList;
        private JSpinner users;

        LoadTestFromTestCasePanel() {
            super(null, null);
            // Built once here, then marked not ready so Next starts disabled; `build` itself never
            // sets readiness except through the selection listener.
            doBuild();
            setReadyToProceed(false);
        }

        @Override
        public String getStepName() {
            return "Test case";
        }

        @Override
        protected Component build() {
            List<String> names = new ArrayList<>();
            Workspace workspace = ApplicationEnvironment.getWorkspace();
            for (Project project : workspace.getProjectList()) {
                // Disabled projects and projects that are not `WsdlProjectPro` are skipped, since
                // `proceed` casts the project to that type to add the load test.
                if (project.isDisabled() || !(project instanceof WsdlProjectPro)) {
                    continue;
                }
                for (WsdlTestSuite testSuite : ((WsdlProjectPro) project).getTestSuiteList()) {
                    for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                        testCases.add(testCase);
                        // Example row: `Shop / Orders / Create order`, i.e. project, test suite
                        // and test case.
                        names.add(project.getName() + " / " + testSuite.getName() + " / " + testCase.getName());
                    }
                }
            }
            testCaseList = new JList<>(names.toArray(new String[0]));
            testCaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Selecting a row enables Next; a cleared selection gives index -1 and disables it
            // again.
            testCaseList.addListSelectionListener(e -> setReadyToProceed(testCaseList.getSelectedIndex() >= 0));
            // Starts at 5 users and allows 1 to 1000 in steps of 1.
            users = new JSpinner(new SpinnerNumberModel(5, 1, 1000, 1));
            JPanel usersPanel = new JPanel();
            usersPanel.add(new JLabel("Virtual users"));
            usersPanel.add(users);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JScrollPane(testCaseList), BorderLayout.CENTER);
            panel.add(usersPanel, BorderLayout.SOUTH);
            return panel;
        }

        @Override
        public boolean proceed() {
            // Next is enabled only while a row is selected, so the selected index points into
            // `testCases`.
            WsdlTestCase testCase = testCases.get(testCaseList.getSelectedIndex());
            WsdlProjectPro project = (WsdlProjectPro) testCase.getTestSuite().getProject();
            WsdlLoadUITest loadTest = project.addNewLoadUITest(testCase.getName() + " Load Test");
            // The load test refers to its test suite and test case by name.
            loadTest.getConfig().setTestSuite(testCase.getTestSuite().getName());
            loadTest.getConfig().setTestCase(testCase.getName());
            // A number model with int bounds yields an `Integer`, which the cast relies on.
            loadTest.getConfig().setUsers((Integer) users.getValue());
            try {
                // If the save fails, the load test stays added to the project in memory but
                // unsaved, and returning false keeps the wizard open on this step.
                project.save();
            } catch (IOException e) {
                UISupport.showErrorMessage("Could not save the project: " + e.getMessage());
                return false;
            }
            UISupport.showInfoMessage("Created load test " + loadTest.getName() + " in project " + project.getName(), "Load test created");
            return true;
        }
    }
}
