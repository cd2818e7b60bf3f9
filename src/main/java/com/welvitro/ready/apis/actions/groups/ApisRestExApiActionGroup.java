/*
 * Menu group for a REST-Ex API that holds no actions of its own and instead inserts, by id, the
 * whole REST API action group.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "API" menu of a REST-Ex API: the REST API's actions.
 */
@ActionGroup(actions = {
        @ActionMapping(groupId = "ApisModuleTopLevelRestApiActions", type = ActionMapping.Type.INSERT),
})
public class ApisRestExApiActionGroup extends DefaultSoapUIActionGroup<RestServiceEx> {
    public ApisRestExApiActionGroup() {
        // The label matches the REST API group's, so both menus read the same.
        super("ApisModuleTopLevelRestExApiActions", "REST API Actions");
    }
}
