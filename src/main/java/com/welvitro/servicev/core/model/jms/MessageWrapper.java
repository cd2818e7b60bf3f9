package com.welvitro.servicev.core.model.jms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A copy of a message a virt received or sent, that outlives the connection it came on and can be
 * written as JSON: the kind of message, its headers, its properties and its body as text.
 */
public class MessageWrapper {
    private final String messageType;
    private final Map<String, String> headers;
    private final Map<String, String> properties;
    private final String body;

    @JsonCreator
    public MessageWrapper(@JsonProperty("messageType") String messageType, @JsonProperty("headers") Map<String, String> headers,
                          @JsonProperty("properties") Map<String, String> properties, @JsonProperty("body") String body) {
        this.messageType = messageType;
        this.headers = headers;
        this.properties = properties;
        this.body = body;
    }

    @JsonProperty
    public String getMessageType() {
        return messageType;
    }

    @JsonProperty
    public Map<String, String> getHeaders() {
        return headers;
    }

    @JsonProperty
    public Map<String, String> getProperties() {
        return properties;
    }

    @JsonProperty
    public String getBody() {
        return body;
    }
}
