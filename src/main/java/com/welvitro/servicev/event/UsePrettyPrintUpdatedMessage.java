package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when pretty printing of the HAR logs is switched on or off.
 */
public class UsePrettyPrintUpdatedMessage implements ReadyApiMessage {
    private final boolean usePrettyPrint;

    public UsePrettyPrintUpdatedMessage(boolean usePrettyPrint) {
        this.usePrettyPrint = usePrettyPrint;
    }

    public boolean usingPrettyPrint() {
        return usePrettyPrint;
    }
}
