/*
 * Wraps a publish operation config as a child of a message-driven channel, passing the channel and
 * the config to the shared base operation.
 */
package com.eviware.soapui.impl.messagedrivenservice;

import com.eviware.soapui.config.MessageDrivenPublishOperationConfig;

/**
 * The operation that publishes messages to its channel.
 */
public class MessageDrivenPublishOperation extends BaseMessageDrivenOperation<MessageDrivenPublishOperationConfig> {
    public MessageDrivenPublishOperation(MessageDrivenChannel channel, MessageDrivenPublishOperationConfig config) {
        super(channel, config, null);
    }
}
