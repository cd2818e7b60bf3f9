/*
 * Adds multi-configuration REST test steps by picking REST methods from a method tree. It extends
 * the request test step dialog directly rather than the multi-configuration base, so it keeps that
 * dialog's layout and adds no content or assertions panel of its own. Each picked method becomes a
 * config through MultiConfigurationTestStepFactory, and opening the dialog is license gated.
 */
package com.welvitro.ready.ui.dialogs;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.teststeps.registry.MultiConfigurationTestStepFactory;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;
import com.welvitro.soapui.ui.components.ApisTreePanel;
import com.welvitro.soapui.ui.components.RestMethodAPITreePanel;
import com.welvitro.soapui.ui.dialogs.AddRequestTestStepBaseDialog;

/**
 * Dialog for adding multi-configuration REST test steps from REST methods.
 **/
public class AddRestMCTestStepFromMethodDialog extends AddRequestTestStepBaseDialog {

	private final static String DIALOG_TITLE = "Add MultiConfiguration REST Test Step";
	private static final String NO_ITEM_SELECTED_MESSAGE = "Select at least one method.";
	private final static String DEFAULT_TEST_STEP_NAME = "REST Request";

	public AddRestMCTestStepFromMethodDialog(ModelItem calledFromModelItem) {
		super(calledFromModelItem, DIALOG_TITLE);
	}

	@Override
	protected ApisTreePanel buildApisTree() {
		return new RestMethodAPITreePanel(calledModelItem);
	}

	@Override
	protected boolean isTargetModelItem(ModelItem modelItem) {
		// Only REST methods count as targets.
		return modelItem instanceof RestMethod;
	}

	@Override
	protected TestStepConfig createTestStepConfig(ModelItem modelItem, String name) {
		// The method is cast to AbstractWsdlModelItem to reach the shared factory method, which
		// names the config with the given step name.
		return MultiConfigurationTestStepFactory.createConfig((AbstractWsdlModelItem)modelItem, name);
	}

	@Override
	protected String getNoItemSelectedErrorMessage() {
		return NO_ITEM_SELECTED_MESSAGE;
	}

	@Override
	protected String getDefaultTestStepName() {
		return DEFAULT_TEST_STEP_NAME;
	}

	@Override
	protected void trackCreateTestCasePopupMenuAnalytics() {
	}

	@Override
	protected ActionEvent getEventOnAddTestCase() {
		// Null means no analytics event on adding a test case; the popup analytics hook above is
		// empty as well.
		return null;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		LicenseAnnotationMethodInterceptor licenseAnnotationMethodInterceptor = new LicenseAnnotationMethodInterceptor();
		// Configured to show a message when no valid license exists and to prompt for one.
		LicenseAnnotationMethodInterceptor.RequiresLicenseImpl requiresLicense = new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
				.setShowMessageIfValidLicenseMissing(true)
				.setPromptForValidLicense(true);
		// The base action runs only when the license check passes; otherwise the dialog does not
		// proceed.
		if (licenseAnnotationMethodInterceptor.canProceed(requiresLicense)) {
			super.actionPerformed(e);
		}
	}
}
