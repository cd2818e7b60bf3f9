package com.welvitro.servicev.core.virt.custom;

import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.virt.LocalVirtItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A JMS virt of the project, run by the JMS engine of this program.
 */
public class LocalJmsVirtItem extends LocalVirtItem<JmsVirt> {

    public LocalJmsVirtItem(JmsMockService mockService, SvpEngine svpEngine, Virt virt) {
        super(mockService, svpEngine, (JmsVirt) virt);
    }

    /**
     * Where the virt listens: "provider URL - receive destination" of each route with a
     * connection configuration, comma separated.
     */
    @Override
    public String getUrl() {
        List<String> endpoints = new ArrayList<>();
        for (JmsMockOperation operation : virt.getGenericMockService().getMockOperationList()) {
            JmsConnectionConfiguration configuration = operation.getManualJmsConfiguration();
            if (configuration != null) {
                endpoints.add(configuration.getProviderUrl() + " - " + configuration.getReceiveDestinationJndiName());
            }
        }
        return String.join(", ", endpoints);
    }
}
