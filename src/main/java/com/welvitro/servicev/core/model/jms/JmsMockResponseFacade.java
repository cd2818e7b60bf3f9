package com.welvitro.servicev.core.model.jms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The sent message of a JMS mock result, with the name of the mock response that produced it and
 * the destination it went to; all null when no message was sent.
 */
public class JmsMockResponseFacade {
    private final MessageWrapper message;
    private final String name;
    private final String destination;

    @JsonCreator
    public JmsMockResponseFacade(@JsonProperty("message") MessageWrapper message, @JsonProperty("name") String name,
                                 @JsonProperty("destination") String destination) {
        this.message = message;
        this.name = name;
        this.destination = destination;
    }

    @JsonProperty
    public MessageWrapper getMessage() {
        return message;
    }

    @JsonProperty
    public String getName() {
        return name;
    }

    @JsonProperty
    public String getDestination() {
        return destination;
    }
}
