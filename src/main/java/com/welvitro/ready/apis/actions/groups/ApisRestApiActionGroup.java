/*
 * Menu group for a REST API, with a single entry: the action that adds a resource.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The "API" menu of a REST API (ApisContentProvider shows it for REST items).
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = NewRestResourceAction.class),
})
public class ApisRestApiActionGroup extends DefaultSoapUIActionGroup<AbstractRestService> {
    public ApisRestApiActionGroup() {
        // ApisRestExApiActionGroup inserts this group by this exact id, so renaming it breaks that
        // link and empties the REST-Ex menu.
        super("ApisModuleTopLevelRestApiActions", "REST API Actions");
    }
}
