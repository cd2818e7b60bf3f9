/*
 * Builds one channel per operation config of the interface when the service is created, and serves
 * those channels as the interface's operations. Nothing in this class adds or removes channels
 * after construction.
 */
package com.eviware.soapui.impl.messagedrivenservice;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message-driven (Kafka) API of the project: an interface of type "messagedrivenservice" whose operations are
 * its channels (topics).
 */
public class MessageDrivenService extends AbstractInterface<InterfaceConfig, MessageDrivenChannel> {
    public static final String TYPE = "messagedrivenservice";

    private final List<MessageDrivenChannel> channels = new ArrayList<>();

    public MessageDrivenService(WsdlProject project, InterfaceConfig config) {
        super(config, project, null);
        for (OperationConfig operationConfig : config.getOperationList()) {
            channels.add(new MessageDrivenChannel(this, operationConfig));
        }
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public List<MessageDrivenChannel> getOperationList() {
        // Returns a fresh copy, so a caller that adds to or removes from the returned list leaves
        // the service's own channels unchanged.
        return new ArrayList<>(channels);
    }
}
