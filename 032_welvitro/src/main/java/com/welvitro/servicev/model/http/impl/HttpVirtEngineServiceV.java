/*
 * Engine variant whose license check always passes, so start never refuses a virt because of the
 * running count.
 */
package com.welvitro.servicev.model.http.impl;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

public class HttpVirtEngineServiceV extends HttpVirtEngine {

    @Inject
    public HttpVirtEngineServiceV(ReadyApiEventBus eventBus) {
        super(eventBus);
    }

    @Override
    protected boolean checkLicense() {
        return true;
    }
}
