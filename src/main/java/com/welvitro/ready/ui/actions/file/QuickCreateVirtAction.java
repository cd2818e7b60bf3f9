/*
 * Quick-start action for creating a virtual API from a definition, from recorded traffic, or from
 * REST resources entered by hand. getQuickStartDialog offers these three options. getWizardDialog
 * takes a strategy string, chooses a header for it and asks makeWizardPanels for the steps.
 * Options are matched by equality against the three label constants, read from the message bundle
 * once at class initialisation, so a strategy must carry exactly one of those texts; any other
 * string ends in an Error.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromDefinitionEvent;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromRecordEvent;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromScratchEvent;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.EnterRestResourcesPanel;
import com.welvitro.ready.ui.ImportDefinitionWithoutGraphQLPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;
import com.welvitro.servicev.ui.SelectRoutingUrlPanel;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

public class QuickCreateVirtAction extends AbstractQuickStartAction {
	private static final MessageSupport messages = MessageSupport.getMessages(QuickCreateVirtAction.class);

	public static final String DEFINITION_OPTION = messages.get("QuickCreateVirtAction.DefinitionOption");
	public static final String REST_RESOURCES_OPTION = messages.get("QuickCreateVirtAction.RestResourcesOption");
	public static final String RECORDED_TRAFFIC_OPTION = messages.get("QuickCreateVirtAction.RecordedTraffic");

	/**
	 * One help link per instance, shared by the start dialog and every wizard this action builds.
	 */
	private final String helpUrl = UISupport.modifyUrl("/servicev/tutorials/creating-virt/basic-concepts.html", 0);

	public QuickCreateVirtAction() {
		this("Virtual API");
	}

	public QuickCreateVirtAction(String s) {
		super(s, "/virtual_api_icon.svg");
	}

	@Override
	protected void sendAnalytics() {
		Analytics.trackAction(AnalyticsManager.Category.ACTION, ReadyApiActions.START_QUICK_NEW_VIRT_WIZARD);
	}

	@Override
	protected QuickStartDialog getQuickStartDialog() {
		// Only the recorded-traffic option carries its own button label and a trailing flag; the
		// list order is the order passed to QuickStartDialog.
		List<QuickStartOption> optionList = Arrays.asList(
				new QuickStartOption(DEFINITION_OPTION, messages.get("QuickCreateVirtAction.DefinitionOption.Description")),
				new QuickStartOption(RECORDED_TRAFFIC_OPTION,
						messages.get("QuickCreateVirtAction.RecordedTraffic.Description"),
						messages.get("QuickCreateVirtAction.RecordedTraffic.ButtonLabel"),
						true),
				new QuickStartOption(REST_RESOURCES_OPTION,
						messages.get("QuickCreateVirtAction.RestResourcesOption.Description")));

		return new QuickStartDialog(
				messages.get("QuickCreateVirtAction.StartDialog.Title"),
				optionList,
				messages.get("QuickCreateVirtAction.StartDialog.HelpLinkText"),
				helpUrl,
				LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.ServiceV),
				messages.get("QuickCreateVirtAction.StartDialog.Header"));
	}

	@Override
	public WizardDialog getWizardDialog(String strategy) {
		String headerText;
		// A null strategy throws NullPointerException here. The REST option gets a fixed header;
		// any other label goes into the shared template's placeholder, so the recorded-traffic
		// option shows that template filled with the recorded-traffic label.
		if (strategy.equals(REST_RESOURCES_OPTION)) {
			headerText = messages.get("QuickCreateVirtAction.WizardDialog.RestResourcesHeader");
		} else {
			headerText = String.format(messages.get("QuickCreateVirtAction.WizardDialog.SelectedOptionHeader"), strategy);
		}

		// Building the panels here also tracks their analytics event, so every call records one
		// chosen path whatever the user does in the wizard afterwards.
		return new WizardDialog(
				messages.get("QuickCreateVirtAction.WizardDialog.Title"),
				headerText,
				new Dimension(700, 550),
				makeWizardPanels(strategy),
				messages.get("QuickCreateVirtAction.WizardDialog.HelpText"),
				helpUrl);
	}

	/**
	 * Each path yields two steps, and each GenerateVirtPanel gets the PreviousStep matching the
	 * panel placed before it: Definition, Scratch or Routing.
	 */
	private List<WizardStepPanel> makeWizardPanels(String option) {
		if (option.equals(DEFINITION_OPTION)) {
			// Fully qualified because the simple name Analytics is already imported from another
			// package for sendAnalytics.
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewVirtualApiFromDefinitionEvent());
			return Arrays.asList(
					new ImportDefinitionWithoutGraphQLPanel(ModuleType.SERVICE_V),
					new GenerateVirtPanel(false, GenerateVirtPanel.PreviousStep.Definition));
		} else if (option.equals(REST_RESOURCES_OPTION)) {
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewVirtualApiFromScratchEvent());
			return Arrays.asList(new EnterRestResourcesPanel(),
					new GenerateVirtPanel(false, GenerateVirtPanel.PreviousStep.Scratch));
		} else if (option.equals(RECORDED_TRAFFIC_OPTION)){
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent(new CreateNewVirtualApiFromRecordEvent());
			// Only this path passes true first and supplies its own help text and page, the same
			// page given to the routing panel.
			GenerateVirtPanel generateVirtPanel = new GenerateVirtPanel(true,
					messages.get("QuickCreateVirtAction.RecordedTraffic.GenerateVirtPanel.HelpText"),
					"/servicev/create/recording-with-wizard.html",
					GenerateVirtPanel.PreviousStep.Routing);
			return Arrays.asList(
					new SelectRoutingUrlPanel(
							messages.get("QuickCreateVirtAction.RecordedTraffic.SelectRoutingUrlPanel.HelpText"),
							"/servicev/create/recording-with-wizard.html"),
					generateVirtPanel);
		} else {
			// An Error, not an Exception, so a catch of Exception does not stop it; the header has
			// already been chosen but no dialog exists yet.
			throw new Error("Unknown option: " + option);
		}
	}
}
