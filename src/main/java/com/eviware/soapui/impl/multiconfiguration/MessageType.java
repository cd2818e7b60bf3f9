/*
 * Lists the supported message formats, each with a config string and a display string, and
 * resolves either string back to a constant.
 */
package com.eviware.soapui.impl.multiconfiguration;

public enum MessageType {

    JSON("JSON", "JSON"),
    JSON_VIA_AVRO_CONFLUENT("JSON via Avro (Confluent)", "JSON via Avro (Confluent)"),
    AUTO_DETECT_JSON("Auto-Detect (JSON)", "Auto-Detect (JSON)"),
    PLAIN_TEXT("Plain Text", "Plain Text");
    
    private final String configType;
    private final String displayValue;
    
    MessageType(String configType, String displayValue) {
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
     * Linear search on the config type. Unmatched or null input returns defaultType, so get("XML",
     * PLAIN_TEXT) gives PLAIN_TEXT.
     */
    public static MessageType get(String configType, MessageType defaultType) {
        MessageType ret = defaultType;
        for (final var me : MessageType.values()) {
            if (me.getConfigType().equals(configType)) {
                ret = me;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Same search on the display value, but it falls back to JSON. Both strings are equal for
     * every constant, so it matches the same inputs as get.
     */
    public static MessageType getByDisplayValue(String displayValue) {
        MessageType ret = JSON;
        for (final var me : MessageType.values()) {
            if (me.getDisplayValue().equals(displayValue)) {
                ret = me;
                break;
            }
        }
        return ret;
    }
}
