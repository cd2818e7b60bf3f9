/*
 * Offers an "Add to Test Case" action for a message-driven subscribe operation. Performing it
 * builds the same Kafka test-step dialog from the operation and triggers it directly.
 */
package com.eviware.soapui.impl.messagedriven.action.operation;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenSubscribeOperation;
import com.eviware.soapui.impl.wsdl.actions.support.AbstractAddToTestCaseAction;
import com.welvitro.ready.ui.dialogs.AddKafkaEventDrivenTestStepDialog;

public class AddToTestCaseKafkaSubscribeAction extends AbstractAddToTestCaseAction<MessageDrivenSubscribeOperation> {

    /**
     * Holds the same ID string as the constant in the publish action.
     */
    public static final String SOAPUI_ACTION_ID = "AddToTestCaseKafkaAction";
    private static final String actionName = "Add to Test Case";
    private static final String actionDescription = "Adds the Kafka Subscribe operation to the test case";

    public AddToTestCaseKafkaSubscribeAction() {
        super(actionName, actionDescription);
    }

    @Override
    public void perform(final MessageDrivenSubscribeOperation externalOperation, Object param) {
        // Called with a null event, because the call comes from code rather than from a Swing
        // event.
        new AddKafkaEventDrivenTestStepDialog(externalOperation).actionPerformed(null);
    }
}
