/*
 * Lets the user pick message-driven operations from a Kafka API tree and turns each into an API
 * Connection test step config. It fills the base dialog's hooks: buildContentPanel stores the
 * navigators panel that getContentPanel returns, so it must run first, which the base buildUi
 * ensures. Opening the dialog is gated by a license check, and the assertion and analytics hooks
 * are left empty.
 */
package com.welvitro.ready.ui.dialogs;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenPublishOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenSubscribeOperation;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.teststeps.registry.MultiConfigurationTestStepFactory;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;
import com.welvitro.soapui.ui.components.ApisTreePanel;
import com.welvitro.soapui.ui.components.KafkaApisTreePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Dialog for adding API Connection test steps for message-driven operations.
 **/
public class AddKafkaEventDrivenTestStepDialog extends AddMultiConfigurationTestStepBaseDialog {
    private final static String TITLE = "Add API Connection Test Step";
    private final static String DEFAULT_TEST_STEP_NAME = "API Connection";
    private static final String NO_ITEM_SELECTED_ERROR_MESSAGE = "Select at least one operation.";

    /**
     * Null until buildContentPanel runs; getContentPanel returns whatever is stored here.
     */
    private Component contentPanel;

    public AddKafkaEventDrivenTestStepDialog(ModelItem calledModelItem) {
        super(calledModelItem, TITLE);
    }

    @Override
    protected ApisTreePanel buildApisTree() {
        return new KafkaApisTreePanel(calledModelItem);
    }

    @Override
    protected void buildContentPanel() {
        contentPanel = buildNavigatorsPanel();
    }

    @Override
    protected Component getContentPanel() {
        return contentPanel;
    }

    @Override
    protected boolean isTargetModelItem(ModelItem modelItem) {
        // Only message-driven operations are accepted as targets.
        return modelItem instanceof BaseMessageDrivenOperation;
    }

    @Override
    protected TestStepConfig createTestStepConfig(ModelItem modelItem, String name) {
        // Subscribe operations take the first branch; every other message-driven operation is cast
        // as a publish operation. Both are then cast to AbstractWsdlModelItem for the same factory
        // method, and non-message-driven items yield null.
        if (modelItem instanceof BaseMessageDrivenOperation) {
            return (modelItem instanceof MessageDrivenSubscribeOperation) ?
                    MultiConfigurationTestStepFactory.createConfig((AbstractWsdlModelItem) (MessageDrivenSubscribeOperation) modelItem, name) :
                    MultiConfigurationTestStepFactory.createConfig((AbstractWsdlModelItem) (MessageDrivenPublishOperation) modelItem, name);
        } else {
            return null;
        }
    }

    @Override
    protected String getNoItemSelectedErrorMessage() {
        return NO_ITEM_SELECTED_ERROR_MESSAGE;
    }

    @Override
    protected String getDefaultTestStepName() {
        return DEFAULT_TEST_STEP_NAME;
    }

    @Override
    protected void trackCreateTestCasePopupMenuAnalytics() {
    }

    @Override
    protected com.welvitro.analytics.api.ActionEvent getEventOnAddTestCase() {
        // Null means no analytics event is produced when a test case is added.
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LicenseAnnotationMethodInterceptor licenseAnnotationMethodInterceptor = new LicenseAnnotationMethodInterceptor();
        // Configured to show a message when no valid license exists and to prompt for one.
        LicenseAnnotationMethodInterceptor.RequiresLicenseImpl requiresLicense = new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true)
                .setPromptForValidLicense(true);
        // The base action runs only when the license check passes; otherwise nothing further
        // happens.
        if (licenseAnnotationMethodInterceptor.canProceed(requiresLicense)) {
            super.actionPerformed(e);
        }
    }

    /**
     * Empty override, so the base assertion building is skipped for this dialog.
     */
    @Override
    protected void buildAssertions() {
    }
}
