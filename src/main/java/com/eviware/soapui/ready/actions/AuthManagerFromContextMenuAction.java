package com.eviware.soapui.ready.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * The Auth Manager as a project menu entry: opens on a new profile, with no service or profile
 * preselected.
 */
public class AuthManagerFromContextMenuAction extends ConfigurableAuthManagerAction {
    @Override
    public void perform(WsdlProject project, Object param) {
        setHolderNameToSelect(null);
        setProfileNameToSelect(null);
        super.perform(project, param);
    }
}
