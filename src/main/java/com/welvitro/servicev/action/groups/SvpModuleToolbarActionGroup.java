/*
 * Registers the module's virtual-service toolbar as one soapUI action group. The class annotation
 * does the work: each ActionMapping adds a toolbar button for an action class and gives it a
 * label, tooltip description and icon. Where forModelItems is set, it ties a button to the named
 * model item types, such as the mock-services node, a mock service or a TCP mock service. The
 * constructor only passes the group's id and name to DefaultSoapUIActionGroup.
 */
package com.welvitro.servicev.action.groups;

import com.eviware.soapui.impl.wsdl.actions.project.SaveProjectFromToolbarAction;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.tree.nodes.support.MockServicesModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.servicev.action.AddNewVirtToolbarAction;
import com.welvitro.servicev.action.DiscoveryToolbarAction;
import com.welvitro.servicev.action.dynamic.DynamicToolbarVirtOperationAction;
import com.welvitro.servicev.action.virt.DeployVirtsToolbarAction;
import com.welvitro.servicev.action.virt.DownloadVirtsToolbarAction;
import com.welvitro.servicev.action.virt.NewVirtAssertionFromToolbar;
import com.welvitro.servicev.action.virt.StartStopVirtAction;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.ParseTcpDumpAction;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

/**
 * The StartStopVirtAction entry sets no name because that action labels itself: it starts as
 * "Start/Stop" and switches between Start and Stop at runtime. Entries without forModelItems set
 * no type restriction in the mapping. alwaysLabeled marks the Service and Operation buttons to
 * show their text. The discovery entry alone passes a param, the value REST.
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = StartStopVirtAction.class, isToolbarAction = true, iconPath = "/run.png"),
        @ActionMapping(actionClass = SaveProjectFromToolbarAction.class, name = "Save", isToolbarAction = true, description = "Save project", iconPath = "/save.png"),
        @ActionMapping(actionClass = AddNewVirtToolbarAction.class, name = "Service", isToolbarAction = true, alwaysLabeled = true,
                description = "Create a new virtual service", iconPath = "/add_sienna.png", forModelItems = MockServicesModelItem.class),


        @ActionMapping(actionClass = DynamicToolbarVirtOperationAction.class, name = "Operation", isToolbarAction = true,
                description = "Add an operation to the selected virtual service",
                forModelItems = MockService.class, iconPath = "/add_sienna.png", alwaysLabeled = true),

        @ActionMapping( actionClass = DiscoveryToolbarAction.class,name = "Discover" , isToolbarAction = true,
                        description = "Discover a virtual service", iconPath = "/discover.png", param = "REST", forModelItems = MockServicesModelItem.class),
        @ActionMapping( actionClass = ParseTcpDumpAction.class, name = "Import Dump", isToolbarAction = true, forModelItems = {MockServicesModelItem.class, TcpVirtMockService.class}, description = "Extracts requests/responses from Wireshark dump", iconPath = "/extract.png"),

        @ActionMapping(actionClass = NewVirtAssertionFromToolbar.class, name = "New Assertion", isToolbarAction = true,
                description = "Add an assertion to the selected virtual service", iconPath = "/assertion.png"),

        @ActionMapping(actionClass = DeployVirtsToolbarAction.class, name = "Deploy", isToolbarAction = true,
                description = "Deploy the selected virtual service(s) to VirtServer", iconPath = "/deploy.png"),
        @ActionMapping(actionClass = DownloadVirtsToolbarAction.class, name = "Download", isToolbarAction = true,
                description = "Download the selected virtual service(s) from VirtServer", iconPath = "/download.png") })
public class SvpModuleToolbarActionGroup extends DefaultSoapUIActionGroup 
{

	public SvpModuleToolbarActionGroup() 
	{
		// The first argument is the group id and the second is its display name, both as
		// DefaultSoapUIActionGroup expects.
		super("SvpModuleTopLevelToolsActions", "SvpModuleToolBar");
	}

}
