/*
 * Declares the actions on the APIs tree node: the same project actions as the main menu group, but
 * with the overview action first, no inserted common project actions, and fewer separators.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rpc.actions.AddXmlRpcAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.StartHermesJMS;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.ready.actions.AuthManagerFromContextMenuAction;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.apis.actions.ApisShowProjectOverviewAction;
import com.welvitro.ready.apis.actions.project.WsSecurityMainMenuConfigAction;
import com.welvitro.ready.ui.actions.common.services.CreateApiDefinitionAction;
import com.welvitro.ready.ui.actions.common.services.DiscoverApiDialogAction;
import com.welvitro.ready.ui.actions.common.services.importapi.ImportApiDialogAction;
import com.welvitro.swagger.ExportSwaggerAction;

/**
 * Unlike ApisMainMenuActionGroup, the overview action comes first and is set off by its own
 * separator, the "CommonProjectActions" INSERT is missing, and no separator comes before
 * AuthManagerFromContextMenuAction. defaultAction must match the overview entry's actionId, and
 * ENTER triggers it. The target type is WsdlProject because ApisModuleActionListBuilder builds
 * this group against the node's project. Changes meant for both menus have to be made in both
 * classes.
 */
@ActionGroup(
        defaultAction = "ApisShowProjectOverviewAction",
        actions = {
                @ActionMapping(actionClass = ApisShowProjectOverviewAction.class, name = "Show APIs Overview", description = "Shows the APIs overview", actionId = "ApisShowProjectOverviewAction", keyStroke = "ENTER"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),

                @ActionMapping(actionClass = ImportApiDialogAction.class,  name = "Import API Definition"),
                @ActionMapping(actionClass = CreateApiDefinitionAction.class, name = "Create API Definition"),
                @ActionMapping(actionClass = DiscoverApiDialogAction.class,  name = "Discover API"),
                @ActionMapping(actionClass = AddXmlRpcAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionId = "AddNewVirtAction"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ExportSwaggerAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),

                @ActionMapping(actionClass = StartHermesJMS.class),
                @ActionMapping(actionClass = WsSecurityMainMenuConfigAction.class),
                @ActionMapping(actionClass = AuthManagerFromContextMenuAction.class),
        },
        defaultTargetType = WsdlProject.class)
public class ApisModelItemActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {
    public ApisModelItemActionGroup() {
        // ApisModuleActionListBuilder looks up this id for InterfacesModelItem, so the two strings
        // must stay equal.
        super("InterfacesModelItemActions", "InterfacesModelItem");
    }
}
