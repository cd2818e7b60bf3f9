/*
 * Asks the user for a name and adds a new request to the WSDL operation under it.
 */
package com.eviware.soapui.impl.wsdl.actions.operation;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.ModelItemNamer;

/**
 * Adds a request, under the name the user gives, to a WSDL operation.
 */
public class NewRequestAction extends AbstractSoapUIAction<WsdlOperation> {
    public NewRequestAction() {
        super("New Request", "Creates a new request for this operation");
    }

    @Override
    public void perform(WsdlOperation operation, Object param) {
        // The suggested name comes from ModelItemNamer, built from "Request" and the operation's
        // existing requests.
        String name = UISupport.prompt("Specify name of request", getName(),
                ModelItemNamer.createName("Request", operation.getRequestList()));
        // A null or empty answer adds nothing, so the operation stays unchanged.
        if (StringUtils.hasContent(name)) {
            operation.addNewRequest(name);
        }
    }
}
