/*
 * Offers an "Add to Test Case" action for a message-driven publish operation. Performing it builds
 * a Kafka test-step dialog from the operation and triggers that dialog directly.
 */
package com.eviware.soapui.impl.messagedriven.action.operation;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenPublishOperation;
import com.eviware.soapui.impl.wsdl.actions.support.AbstractAddToTestCaseAction;
import com.welvitro.ready.ui.dialogs.AddKafkaEventDrivenTestStepDialog;

public class AddToTestCaseKafkaPublishAction extends AbstractAddToTestCaseAction<MessageDrivenPublishOperation> {

    /**
     * Holds the same ID string as the constant in the subscribe action.
     */
    public static final String SOAPUI_ACTION_ID = "AddToTestCaseKafkaAction";
    private static final String actionName = "Add to Test Case";
    private static final String actionDescription = "Adds the Kafka Publish operation to the test case";

    public AddToTestCaseKafkaPublishAction() {
        super(actionName, actionDescription);
    }

    @Override
    public void perform(final MessageDrivenPublishOperation externalOperation, Object param) {
        // Called with a null event, because the call comes from code rather than from a Swing
        // event.
        new AddKafkaEventDrivenTestStepDialog(externalOperation).actionPerformed(null);
    }
}
