/*
 * Narrows the shared APIs tree of the parent panel to REST services and makes REST methods its
 * leaves, so the tree stops at methods and does not go below them.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

/**
 * The REST services of the project with their resources, down to the methods.
 */
public class RestMethodAPITreePanel extends ApisTreePanel {
    public RestMethodAPITreePanel(ModelItem calledModelItem) {
        super(calledModelItem);
    }

    @Override
    protected boolean acceptsInterface(Interface<?> iface) {
        // Only interfaces that are AbstractRestService instances pass this filter.
        return iface instanceof AbstractRestService;
    }

    @Override
    protected boolean isLeafItem(ModelItem item) {
        return item instanceof RestMethod;
    }
}
