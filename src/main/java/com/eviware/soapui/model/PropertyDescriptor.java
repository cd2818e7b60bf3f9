package com.eviware.soapui.model;

/**
 * Names of step properties that are set through the connection settings and reported in property
 * change events.
 */
public enum PropertyDescriptor {
    MAX_IDLE_TIME("maxIdleTime"),
    MAX_MESSAGES_RECEIVED("maxMessagesReceived"),
    MAX_RUN_TIME("maxRunTime");

    private final String name;

    PropertyDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
