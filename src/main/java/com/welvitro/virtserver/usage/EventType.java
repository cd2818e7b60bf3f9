package com.welvitro.virtserver.usage;

/**
 * Kinds of usage events sent to the usage server; eventType is the value written to the event.
 */
public enum EventType {
    SERVER_START("SERVER_START"),
    SERVER_STOP("SERVER_STOP"),
    SERVER_HB("SERVER_HB"),
    VIRT_DEPLOY("VIRT_DEPLOY"),
    VIRT_UNDEPLOY("VIRT_UNDEPLOY"),
    VIRT_START("VIRT_START"),
    VIRT_STOP("VIRT_STOP"),
    VIRT_AUTOSTART("VIRT_AUTOSTART");

    public final String eventType;

    EventType(String eventType) {
        this.eventType = eventType;
    }
}
