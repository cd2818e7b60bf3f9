/*
 * Adds an interface of the XML-RPC type to the project, named by a String parameter or by the user
 * at a prompt, and shows an error when the project returns no interface.
 */
package com.eviware.soapui.impl.rpc.actions;

import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds an XML-RPC service of the name the user gives to the project.
 */
public class AddXmlRpcAction extends AbstractSoapUIAction<WsdlProject> {
    public static final String XML_RPC_TYPE = XmlRpcService.TYPE;

    public AddXmlRpcAction() {
        super("Add XML-RPC Service", "Adds an XML-RPC service to this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // Any parameter that is not a String, null included, falls back to the prompt.
        String name = param instanceof String ? (String) param : UISupport.prompt("Name of the XML-RPC service", getName(), "");
        // A null or blank name adds nothing and shows no error.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        if (project.addNewInterface(name.trim(), XML_RPC_TYPE) == null) {
            UISupport.showErrorMessage("XML-RPC services are not available");
        }
    }
}
