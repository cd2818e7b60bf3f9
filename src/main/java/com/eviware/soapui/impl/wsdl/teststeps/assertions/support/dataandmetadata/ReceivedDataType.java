/*
 * Pairs each kind of received content with the string stored in configuration and the string shown
 * to the user, and converts either string back to a constant.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata;

public enum ReceivedDataType {
    RECEIVED_DATA("Received Data", "Received Data"),
    RECEIVED_METADATA("Received Metadata", "Received Metadata");

    private final String configType;
    private final String displayValue;

    ReceivedDataType(String configType, String displayValue) {
        this.configType = configType;
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getConfigType() {
        return configType;
    }

    /**
     * Searches the constants by their configuration string; a null or unknown value returns
     * defaultValue unchanged, so get("x", RECEIVED_METADATA) gives RECEIVED_METADATA.
     */
    public static ReceivedDataType get(String value, ReceivedDataType defaultValue) {
        ReceivedDataType result = defaultValue;
        for (ReceivedDataType type : values()) {
            if (type.getConfigType().equals(value)) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * Runs the same search on the display string, but an unmatched or null value falls back to
     * RECEIVED_DATA.
     */
    public static ReceivedDataType getByDisplayValue(String value) {
        ReceivedDataType result = RECEIVED_DATA;
        for (ReceivedDataType type : values()) {
            if (type.getDisplayValue().equals(value)) {
                result = type;
                break;
            }
        }
        return result;
    }
}
