package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

/**
 * The Kafka services of the project with their channels and publish/subscribe operations.
 */
public class KafkaApisTreePanel extends ApisTreePanel {
    public KafkaApisTreePanel(ModelItem calledModelItem) {
        super(calledModelItem);
    }

    @Override
    protected boolean acceptsInterface(Interface<?> iface) {
        return iface instanceof MessageDrivenService;
    }
}
