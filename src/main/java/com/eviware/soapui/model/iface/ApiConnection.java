package com.eviware.soapui.model.iface;

import com.eviware.soapui.impl.multiconfiguration.MessageType;

import java.util.List;

/**
 * A connection to an API operation: its endpoint, its operation and the type of the messages it sends.
 */
public interface ApiConnection {
    String getEndpoint();

    Operation getOperation();

    String getMessageType();

    void setMessageType(String messageType);

    List<String> getPossibleMessageTypes(boolean allowEmpty);

    MessageType getDefaultMessageType();
}
