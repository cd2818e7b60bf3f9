package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when HAR logging of virt traffic is switched on or off.
 */
public class IsHarLoggingUpdatedMessage implements ReadyApiMessage {
    private final boolean harLogging;

    public IsHarLoggingUpdatedMessage(boolean harLogging) {
        this.harLogging = harLogging;
    }

    public boolean isHarLogging() {
        return harLogging;
    }
}
