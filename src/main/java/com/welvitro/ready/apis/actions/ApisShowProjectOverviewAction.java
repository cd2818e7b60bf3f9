/*
 * Project action that builds a new APIs node item for the chosen project and hands it to the
 * display dispatcher, tagged with the APIs module's id, so the dispatcher shows it in that module.
 */
package com.welvitro.ready.apis.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.apis.ApisModuleGui;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;

/**
 * Shows the APIs overview of a project (its APIs node) in the APIs module.
 */
public class ApisShowProjectOverviewAction extends AbstractSoapUIAction<WsdlProject> {
    /**
     * Injected by Guice through the constructor; perform relies on it.
     */
    private final ReadyApiDisplayDispatcher displayDispatcher;

    @Inject
    public ApisShowProjectOverviewAction(ReadyApiDisplayDispatcher displayDispatcher) {
        super("Show APIs Overview", "Shows the APIs overview");
        this.displayDispatcher = displayDispatcher;
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // A fresh InterfacesModelItem is built on each call, named with the GUI's APIs node name
        // and passed null as its second argument.
        displayDispatcher.display(new InterfacesModelItem(ApisModuleGui.APIS_NODE_NAME, null, project), ApisModule.ID);
    }
}
