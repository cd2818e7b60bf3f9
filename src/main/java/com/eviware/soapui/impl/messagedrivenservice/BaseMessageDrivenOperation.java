/*
 * Base of a channel's publish and subscribe operations: it keeps the channel and passes it to the
 * superclass as parent, along with an icon path.
 */
package com.eviware.soapui.impl.messagedrivenservice;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;

/**
 * A publish or subscribe operation of a message-driven channel.
 */
public abstract class BaseMessageDrivenOperation<T extends ModelItemConfig> extends AbstractWsdlModelItem<T> implements Operation {
    private final MessageDrivenChannel channel;

    protected BaseMessageDrivenOperation(MessageDrivenChannel channel, T config, String iconPath) {
        super(config, channel, iconPath);
        this.channel = channel;
    }

    public MessageDrivenChannel getChannel() {
        return channel;
    }

    /**
     * Taken from the channel, so an operation always reports the same service as its channel.
     */
    @Override
    public MessageDrivenService getInterface() {
        return channel.getInterface();
    }
}
