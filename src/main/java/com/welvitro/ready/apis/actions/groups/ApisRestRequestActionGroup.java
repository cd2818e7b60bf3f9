/*
 * Menu group for a REST request whose only entry is the clone action, labelled for requests and
 * shown only for REST request items.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.actions.RestCloneMoveAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "Request" menu of a REST request.
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = RestCloneMoveAction.class, name = "Clone REST Requests", forModelItems = RestRequest.class),
})
public class ApisRestRequestActionGroup extends DefaultSoapUIActionGroup<RestRequest> {
    public ApisRestRequestActionGroup() {
        // Group id and label; the id is what an INSERT mapping in another group would reference.
        super("ApisModuleTopLevelRestRequestActions", "REST Request Actions");
    }
}
