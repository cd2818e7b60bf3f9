package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

/**
 * The APIs an API Connection step can be made from: REST services down to their methods, and Kafka
 * services down to their operations.
 */
public class MCAPITreePanel extends ApisTreePanel {
    public MCAPITreePanel(ModelItem calledModelItem) {
        super(calledModelItem);
    }

    @Override
    protected boolean acceptsInterface(Interface<?> iface) {
        return iface instanceof AbstractRestService || iface instanceof MessageDrivenService;
    }

    @Override
    protected boolean isLeafItem(ModelItem item) {
        return item instanceof RestMethod;
    }
}
