/*
 * Runs the "New Functional Test" quick-start flow. getQuickStartDialog offers two or three
 * starting options, and getWizardDialog builds a wizard whose step panels depend on the chosen
 * option and on optional map data passed in from an inspection page. The same message-bundle
 * constants label the quick-start options and select the panels in makeWizardPanels, where they
 * are compared with equals. Workspace projects are queried each time a dialog is built, so the
 * options and panels follow the workspace state at that moment. The generator panels for every
 * option share one license manager, fetched once per action instance.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.wizardpanels.AssertionsPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.DefinitionTestCaseGeneratorPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.ExistingAPIGeneratorPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.ExistingAPIPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.RestTestCaseGeneratorPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.SelectProjectPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.SpecifyEndpointPanel;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISetupPanel;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.impl.events.wowwizard.functional.CreateFromDefinitionEvent;
import com.welvitro.analytics.impl.events.wowwizard.functional.CreateFromEndpointEvent;
import com.welvitro.analytics.impl.events.wowwizard.functional.CreateFromExistingEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.ImportDefinitionPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QuickCreateFunctionalTestAction extends AbstractQuickStartAction {
    /**
     * Message bundle for this class; the option constants below are resolved from it when the
     * class is initialized.
     */
    private final static MessageSupport messages = MessageSupport.getMessages(QuickCreateFunctionalTestAction.class);

    /**
     * Each option constant is both the text passed to QuickStartOption and the key
     * makeWizardPanels matches, so changing the message value changes both together.
     */
    public static final String DEFINITION_OPTION = messages.get("QuickCreateFunctionalTestAction.Definitions");
    public static final String REST_URL_OPTION = messages.get("QuickCreateFunctionalTestAction.URL");
    /**
     * Offered only when hasProjectsWithAPI finds an enabled project with at least one interface.
     */
    public static final String EXISTING_API = messages.get("QuickCreateFunctionalTestAction.ExistingAPI");

    /**
     * Fetched once per action instance for the SoapUIPro module; the cast means the factory
     * instance must be a LicenseService, or construction fails with ClassCastException.
     */
    private final LicenseManagerService licenseManagerService = ((LicenseService)LicenseManagerServiceFactory.getInstance()).getLicenseManager(LicensedModule.SoapUIPro);

    public QuickCreateFunctionalTestAction() {
        this(messages.get("QuickCreateFunctionalTestAction.Caption"));
    }

    public QuickCreateFunctionalTestAction(String actionCaption) {
        super(actionCaption, "/functional_test_icon.svg");
    }

    @Override
    protected void sendAnalytics() {
        Analytics.trackAction(AnalyticsManager.Category.ACTION, ReadyApiActions.START_QUICK_NEW_FUNCTIONAL_TEST_WIZARD);
    }

    @Override
    protected QuickStartDialog getQuickStartDialog() {
        List<QuickStartOption> options;
        // The existing-API option is added only when an enabled project has an interface;
        // otherwise just the definition and URL options are listed.
        if(hasProjectsWithAPI()) {
            options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, messages.get("QuickCreateFunctionalTestAction.Definitions.Description")),
                    new QuickStartOption(REST_URL_OPTION, messages.get("QuickCreateFunctionalTestAction.URL.Description")),
                    new QuickStartOption(EXISTING_API, messages.get("QuickCreateFunctionalTestAction.ExistingAPI.Description")));
        } else {
            options = Arrays.asList(new QuickStartOption(DEFINITION_OPTION, messages.get("QuickCreateFunctionalTestAction.Definitions.Description")),
                    new QuickStartOption(REST_URL_OPTION, messages.get("QuickCreateFunctionalTestAction.URL.Description")));
        }

        QuickStartDialog quickStartDialog = new QuickStartDialog("New Functional Test",
                options, "Learn about creating a test", "/soapui/tutorial/your-first-test/create-project.html",
                licenseManagerService, messages.get("QuickCreateFunctionalTestAction.Wizard.Description"));
        // Sizes the dialog to its contents' preferred size before the caller shows it.
        quickStartDialog.pack();

        return quickStartDialog;
    }

    @Override
    public WizardDialog getWizardDialog(String selectedOption) {
        // Passing null means calledFromInspectionPage is false, so the REST URL option takes the
        // URI-setup branch.
        return getWizardDialog(selectedOption, null);
    }

    public WizardDialog getWizardDialog(String selectedOption, Map<String, Object> dataFromInspection) {
        Dimension size;
        // Mac gets a taller window: 960x750 instead of 960x700, both scaled by ScreenHelper.
        if (UISupport.isMac()) {
            size = ScreenHelper.getScaledDimension(960, 750);
        } else {
            size = ScreenHelper.getScaledDimension(960, 700);
        }

        // The subtitle is the selected option and the title suffix joined by one space; the
        // inspection map is also handed to the dialog itself.
        return new WizardDialog("New Functional Test", String.format("%s %s", selectedOption,
                messages.get("QuickCreateFunctionalTestAction.Wizard.TitleSuffix")), size,
                makeWizardPanels(selectedOption, dataFromInspection), "Learn about creating a test",
                "/soapui/tutorial/your-first-test/create-project.html", dataFromInspection);
    }

    /**
     * True only for a non-null map containing the key "InspectionData"; the key's value is not
     * examined, so a present key mapped to null still counts.
     */
    private boolean calledFromInspectionPage(Map<String, Object> dataFromInspection) {
        if (dataFromInspection != null && dataFromInspection.containsKey("InspectionData")) {
            return true;
        }

        return false;
    }

    private List<WizardStepPanel> makeWizardPanels(String selectedOption, Map<String, Object> dataFromInspection) {
        // Computed for every option, but only the REST URL branch reads it.
        boolean calledFromInspectionPage = calledFromInspectionPage(dataFromInspection);

        if(DEFINITION_OPTION.equals(selectedOption)) {
            // Definition flow: import definition, endpoint, project, assertions, then test case
            // generation, in that order.
            com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateFromDefinitionEvent());
            return Arrays.asList(new ImportDefinitionPanel(ModuleType.SOAPUI_NG), new SpecifyEndpointPanel(), new SelectProjectPanel(DEFINITION_OPTION),
                    new AssertionsPanel(DEFINITION_OPTION), new DefinitionTestCaseGeneratorPanel(licenseManagerService));
        }

        if(REST_URL_OPTION.equals(selectedOption)) {
            if (calledFromInspectionPage) {
                // Unchecked casts: the map must hold "URLs" as a list of strings and "Methods" as
                // a list of HTTP methods, both non-empty, because get(0) is read from each.
                List<String> endpoints = (List<String>) dataFromInspection.get("URLs");
                List<RestRequestInterface.HttpMethod> methods = (List<RestRequestInterface.HttpMethod>) dataFromInspection.get("Methods");
                // Only the first method and first URL are reported, as the "HTTPMethod" and
                // "Endpoint" properties; this branch tracks through trackAction instead of a
                // wizard event.
                Analytics.trackAction(ReadyApiActions.EXPLORE_API_CREATE_TEST, "HTTPMethod", methods.get(0).name(), "Endpoint",
                        endpoints.get(0));

                // With at least one enabled project the user picks a target project; otherwise
                // that panel is skipped. Neither list starts with a URI setup panel.
                if(hasProjects()) {
                    return Arrays.asList(new SelectProjectPanel(REST_URL_OPTION), new AssertionsPanel(REST_URL_OPTION),
                            new RestTestCaseGeneratorPanel(licenseManagerService));
                } else {
                    return Arrays.asList(new AssertionsPanel(REST_URL_OPTION), new RestTestCaseGeneratorPanel(licenseManagerService));
                }
            } else {
                // Without inspection data the flow starts with URI setup, followed by the same
                // project, assertions and generator panels.
                com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateFromEndpointEvent());
                return Arrays.asList(new URISetupPanel(ModuleType.SOAPUI_NG), new SelectProjectPanel(REST_URL_OPTION), new AssertionsPanel(REST_URL_OPTION),
                        new RestTestCaseGeneratorPanel(licenseManagerService));
            }
        }

        if(EXISTING_API.equals(selectedOption)) {
            com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateFromExistingEvent());
            return Arrays.asList(new ExistingAPIPanel(), new ExistingAPIGeneratorPanel(licenseManagerService));
        }
        // Any other option, including null, throws an Error rather than an Exception, so handlers
        // that catch Exception will not intercept it.
        throw new Error(String.format(messages.get("QuickCreateFunctionalTestAction.Error.UnknownOption"), selectedOption));
    }

    private boolean hasProjectsWithAPI() {
        // Disabled projects are ignored even if they have interfaces; an empty workspace yields
        // false.
        return ApplicationEnvironment.getWorkspace().getProjectList().stream().anyMatch(proj -> !proj.isDisabled() && !proj.getInterfaceList().isEmpty());
    }

    private boolean hasProjects() {
        // Any enabled project counts, with or without interfaces; an empty or all-disabled
        // workspace yields false.
        return ApplicationEnvironment.getWorkspace().getProjectList().stream().anyMatch(proj -> !proj.isDisabled());
    }
}
