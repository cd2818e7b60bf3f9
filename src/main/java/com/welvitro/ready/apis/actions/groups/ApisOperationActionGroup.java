package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.messagedriven.action.operation.AddToTestCaseKafkaPublishAction;
import com.eviware.soapui.impl.messagedriven.action.operation.AddToTestCaseKafkaSubscribeAction;
import com.eviware.soapui.impl.wsdl.actions.operation.NewRequestAction;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "Operation" menu of the operations that are not REST, XML-RPC or GraphQL ones: a new request
 * for a SOAP operation, Add to Test Case for a Kafka publish or subscribe operation (each entry
 * shows for the operations its action takes).
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = NewRequestAction.class),
        @ActionMapping(actionClass = AddToTestCaseKafkaPublishAction.class),
        @ActionMapping(actionClass = AddToTestCaseKafkaSubscribeAction.class),
})
public class ApisOperationActionGroup extends DefaultSoapUIActionGroup<Operation> {
    public ApisOperationActionGroup() {
        super("ApisModuleTopLevelOperationActions", "Operation Actions");
    }
}
