package com.welvitro.servicev.core.model.jms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The received message of a JMS mock result, kept as a copy that can be written as JSON.
 */
public class JmsMockRequestFacade {
    private final MessageWrapper message;

    @JsonCreator
    public JmsMockRequestFacade(@JsonProperty("message") MessageWrapper message) {
        this.message = message;
    }

    @JsonProperty
    public MessageWrapper getMessage() {
        return message;
    }
}
