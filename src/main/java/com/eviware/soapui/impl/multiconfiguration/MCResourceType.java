/*
 * Two resource kinds, each carrying a human-readable label returned by getLabel.
 */
package com.eviware.soapui.impl.multiconfiguration;

public enum MCResourceType {
    
    RESOURCE("Resource"),
    CHANNEL("Channel");
    
    private final String label;
    
    public String getLabel() {
        return label;
    }
    
    
    MCResourceType(String label) {
        this.label = label;
    }
}
