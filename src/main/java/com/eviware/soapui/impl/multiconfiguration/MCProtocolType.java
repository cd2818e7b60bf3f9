/*
 * Lists the protocols known to multi-configuration code, each with a label for display, plus
 * UNKNOWN labelled "Unknown".
 */
package com.eviware.soapui.impl.multiconfiguration;

public enum MCProtocolType {
    KAFKA("Kafka"),
    REST("REST"),
    UNKNOWN("Unknown");

    private final String displayableName;

    MCProtocolType(String displayableName) {
        this.displayableName = displayableName;
    }


    public String getDisplayableName() {
        return displayableName;
    }
}
