package com.eviware.soapui.ui;

/**
 * Posted when the user clicks an inspector's header: the entry and whether it was expanded before
 * the click.
 */
public class InspectorStateChangedMessage {
    private final InspectorEntry inspectorEntry;
    private final boolean expanded;

    public InspectorStateChangedMessage(InspectorEntry inspectorEntry, boolean expanded) {
        this.inspectorEntry = inspectorEntry;
        this.expanded = expanded;
    }

    public InspectorEntry getInspectorEntry() {
        return inspectorEntry;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
