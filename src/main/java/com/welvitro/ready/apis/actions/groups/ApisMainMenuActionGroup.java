/*
 * Declares, through its annotation, the project actions behind the "Project" menu of the APIs
 * module, in display order with separators, and sets the overview action as the default, bound to
 * ENTER.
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
 * Entries are shown in this order, and each SEPARATOR draws a line between blocks. The INSERT
 * entry pastes in all of the "CommonProjectActions" group at that spot, so that group's contents
 * show up here. "AddNewVirtAction" is named only by id, not by class. The overview action is last
 * in the menu but is still the default through defaultAction and its actionId, which must stay
 * equal. Actions run against a WsdlProject.
 */
@ActionGroup(
        defaultAction = "ApisShowProjectOverviewAction",
        actions = {
                @ActionMapping(actionClass = ImportApiDialogAction.class,  name = "Import API Definition"),
                @ActionMapping(actionClass = CreateApiDefinitionAction.class, name = "Create API Definition"),
                @ActionMapping(actionClass = DiscoverApiDialogAction.class,  name = "Discover API"),
                @ActionMapping(actionClass = AddXmlRpcAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionId = "AddNewVirtAction"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ExportSwaggerAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(groupId = "CommonProjectActions", type = ActionMapping.Type.INSERT),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = StartHermesJMS.class),
                @ActionMapping(actionClass = WsSecurityMainMenuConfigAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = AuthManagerFromContextMenuAction.class),
                @ActionMapping(actionClass = ApisShowProjectOverviewAction.class, name = "Show APIs Overview", description = "Shows the APIs overview", actionId = "ApisShowProjectOverviewAction", keyStroke = "ENTER"),
        },
        defaultTargetType = WsdlProject.class)
public class ApisMainMenuActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {
    public ApisMainMenuActionGroup() {
        // This id is the one ApisContentProvider passes to setEnabledProjectActionGroup, so
        // renaming it on one side breaks the link.
        super("ApisModuleMainMenuActions", "Project");
    }
}
