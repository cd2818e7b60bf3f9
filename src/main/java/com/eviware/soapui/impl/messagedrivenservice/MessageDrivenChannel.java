/*
 * Model item for one channel of a message-driven service. It builds one operation object for each
 * publish and each subscribe entry of its config and keeps them as its children, which can be
 * looked up by name. The service passed in becomes both its parent and its interface.
 */
package com.eviware.soapui.impl.messagedrivenservice;

import com.eviware.soapui.config.MessageDrivenPublishOperationConfig;
import com.eviware.soapui.config.MessageDrivenSubscribeOperationConfig;
import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel (topic) of a message-driven service; its children are its publish and subscribe
 * operations.
 */
public class MessageDrivenChannel extends AbstractWsdlModelItem<OperationConfig> implements Operation {
    private final MessageDrivenService service;
    private final List<BaseMessageDrivenOperation<?>> operations = new ArrayList<>();

    public MessageDrivenChannel(MessageDrivenService service, OperationConfig config) {
        super(config, service, null);
        this.service = service;
        // Publish operations come first and subscribe operations after, each in config order;
        // lookups by name follow that order.
        for (MessageDrivenPublishOperationConfig publishConfig : config.getPublishList()) {
            operations.add(new MessageDrivenPublishOperation(this, publishConfig));
        }
        for (MessageDrivenSubscribeOperationConfig subscribeConfig : config.getSubscribeList()) {
            operations.add(new MessageDrivenSubscribeOperation(this, subscribeConfig));
        }
    }

    @Override
    public MessageDrivenService getInterface() {
        return service;
    }

    @Override
    public List<BaseMessageDrivenOperation<?>> getChildren() {
        // A copy, so callers cannot change the channel's operations.
        return new ArrayList<>(operations);
    }

    /**
     * Returns the first operation with exactly that name (case-sensitive), a publish before a
     * subscribe of the same name, or null if none matches.
     */
    public BaseMessageDrivenOperation<?> getOperationByName(String name) {
        for (BaseMessageDrivenOperation<?> operation : operations) {
            if (operation.getName().equals(name)) {
                return operation;
            }
        }
        return null;
    }
}
