package com.welvitro.ready.core;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;

/**
 * Holds the one application event bus. Guice hands out the same bus (ReadyApiCoreModule).
 */
public final class EventBus {
    private static final ReadyApiEventBus EVENT_BUS = new MBassadorEventBus();

    private EventBus() {
    }

    public static ReadyApiEventBus getEventBus() {
        return EVENT_BUS;
    }
}
