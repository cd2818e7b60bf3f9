/*
 * Project action that reads the project's WS-Security container and shows the names of its
 * outgoing and incoming configurations in an info dialog titled with the action's name.
 */
package com.welvitro.ready.apis.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wss.WssContainer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Shows the project's WS-Security configurations: the outgoing and the incoming ones.
 */
public class WsSecurityMainMenuConfigAction extends AbstractSoapUIAction<WsdlProject> {
    public WsSecurityMainMenuConfigAction() {
        super("WS-Security Configurations", "Shows the WS-Security configurations of this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        WssContainer wssContainer = project.getWssContainer();
        // Names are joined with ", "; a side with no configurations leaves its line ending right
        // after the label, e.g. "Incoming: ".
        UISupport.showInfoMessage("Outgoing: " + String.join(", ", wssContainer.getOutgoingWssNames())
                + "\nIncoming: " + String.join(", ", wssContainer.getIncomingWssNames()), getName());
    }
}
