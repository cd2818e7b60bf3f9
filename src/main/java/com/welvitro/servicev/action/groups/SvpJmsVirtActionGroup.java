/*
 * Declares, through SoapUI plugin annotations, the actions offered for a CustomMockService:
 * opening its editor, starting, stopping, deploying, adding a JMS route, cloning, renaming and
 * deleting. The annotation holds the whole mapping, and the class body only hands an identifier
 * and a label to its superclass.
 */
package com.welvitro.servicev.action.groups;

import com.eviware.soapui.impl.wsdl.actions.mockservice.DeleteMockServiceAction;
import com.eviware.soapui.impl.wsdl.actions.mockservice.RenameMockServiceAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.servicev.action.jms.AddNewJmsRoute;
import com.welvitro.servicev.action.jms.CloneCustomMockServiceAction;
import com.welvitro.servicev.action.virt.LicensedStartVirtAction;
import com.welvitro.servicev.action.virt.ShowLicensedVirtDesktopPanelAction;
import com.welvitro.servicev.action.virt.StopVirtAction;
import com.welvitro.servicev.action.virt.VirtDeployAction;

/**
 * The mappings are listed in order, and SEPARATOR entries split them into groups. The
 * defaultAction string must equal the actionId set on the first mapping. Only that mapping and the
 * clone, rename and delete mappings set a keyStroke.
 */
@ActionGroup( defaultAction = "ShowLicensedVirtDesktopPanelAction", actions = {
   @ActionMapping(actionClass = ShowLicensedVirtDesktopPanelAction.class, name = "Show Virt Editor", description = "Shows the virt editor", keyStroke = "ENTER", actionId = "ShowLicensedVirtDesktopPanelAction"),
   @ActionMapping(type = ActionMapping.Type.SEPARATOR),
   @ActionMapping(actionClass = LicensedStartVirtAction.class),
   @ActionMapping(actionClass = StopVirtAction.class),
   @ActionMapping(type = ActionMapping.Type.SEPARATOR),
   @ActionMapping(actionClass = VirtDeployAction.class),
   @ActionMapping(type = ActionMapping.Type.SEPARATOR),
   @ActionMapping(actionClass = AddNewJmsRoute.class),
   @ActionMapping( actionClass = CloneCustomMockServiceAction.class, keyStroke = "F9"),
   @ActionMapping(type = ActionMapping.Type.SEPARATOR),
   @ActionMapping( actionClass = RenameMockServiceAction.class, keyStroke = "F2" ),
   @ActionMapping( actionClass = DeleteMockServiceAction.class, keyStroke = "DELETE" ),
   }, defaultTargetType = CustomMockService.class)
public class SvpJmsVirtActionGroup extends DefaultSoapUIActionGroup<CustomMockService>
{

   public SvpJmsVirtActionGroup()
   {
      // The first argument is the group identifier and the second its display label.
      super("SvpModuleTopLevelCustomVirtActions", "Virt");
   }
}
