/*
 * Menu group for a REST method: a new-request entry, a separator, then the clone action under its
 * own label, shown only for REST methods.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.actions.RestCloneMoveAction;
import com.eviware.soapui.impl.rest.actions.method.NewRestRequestAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "Method" menu of a REST method.
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = NewRestRequestAction.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = RestCloneMoveAction.class, name = "Clone REST Methods", forModelItems = RestMethod.class),
})
public class ApisMethodActionGroup extends DefaultSoapUIActionGroup<RestMethod> {
    public ApisMethodActionGroup() {
        // The first string is the group id, the handle an INSERT mapping names to embed a group
        // elsewhere; the second is the menu label.
        super("ApisModuleTopLevelMethodActions", "Method Actions");
    }
}
