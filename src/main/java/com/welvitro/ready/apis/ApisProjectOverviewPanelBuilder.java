/*
 * Opens a full project panel for the APIs tree node, choosing the open or closed project view by
 * the project's state, and reports that it has no overview panel.
 */
package com.welvitro.ready.apis;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import jakarta.inject.Inject;

@PluginPanelBuilder(targetModelItem = InterfacesModelItem.class)
public class ApisProjectOverviewPanelBuilder extends EmptyPanelBuilder<InterfacesModelItem> {
    private SoapUIProViewFactory viewFactory;

    @Inject
    public ApisProjectOverviewPanelBuilder(SoapUIProViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    @Override
    public DesktopPanel buildDesktopPanel(InterfacesModelItem modelItem) {
        // The cast requires the node's project to be a WsdlProjectPro; any other project type
        // throws ClassCastException here.
        WsdlProjectPro pro = (WsdlProjectPro) modelItem.getProject();

        // A closed project gets the closed-project tab panel and not the full project panel.
        return pro.isOpen() ? viewFactory.createProjectPanel(pro) : viewFactory.createClosedProjectTabPanel(pro);
    }

    @Override
    public boolean hasOverviewPanel() {
        // With no overview panel and a desktop panel, this node opens only through
        // buildDesktopPanel.
        return false;
    }

    @Override
    public boolean hasDesktopPanel() {
        return true;
    }
}
