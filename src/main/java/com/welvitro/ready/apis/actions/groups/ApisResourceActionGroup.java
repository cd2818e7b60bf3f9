/*
 * Menu group for a REST resource: a new-method entry, a separator, then the same clone/move action
 * mapped twice, once plain for cloning and once with param "move" for moving, both limited to REST
 * resources.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.RestCloneMoveAction;
import com.eviware.soapui.impl.rest.actions.resource.NewRestMethodAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "Operation" menu of a REST resource.
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = NewRestMethodAction.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = RestCloneMoveAction.class, name = "Clone REST Resources", forModelItems = RestResource.class),
        @ActionMapping(actionClass = RestCloneMoveAction.class, name = "Move REST Resources", param = "move",
                forModelItems = RestResource.class),
})
public class ApisResourceActionGroup extends DefaultSoapUIActionGroup<RestResource> {
    public ApisResourceActionGroup() {
        // The id is what an INSERT mapping would name to embed this menu in another group; the
        // label is what users see.
        super("ApisModuleTopLevelResourceActions", "Resource Actions");
    }
}
