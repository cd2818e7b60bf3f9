package com.eviware.soapui.impl.messagedrivenservice;

import com.eviware.soapui.config.MessageDrivenSubscribeOperationConfig;

/**
 * The operation that subscribes to the messages of its channel.
 */
public class MessageDrivenSubscribeOperation extends BaseMessageDrivenOperation<MessageDrivenSubscribeOperationConfig> {
    public MessageDrivenSubscribeOperation(MessageDrivenChannel channel, MessageDrivenSubscribeOperationConfig config) {
        super(channel, config, null);
    }
}
