/*
 * Builds local HTTP virtual items for REST mock services: canCreateVirtItemFor accepts only
 * RESTMockServicePro instances, and createVirtItem wraps the service in a SoapUIRestVirt, hosts
 * that in a LocalHttpVirtItem tied to the engine, and initialises it before returning it.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;

@Singleton
public class RestVirtItemBuilder implements VirtItemBuilder<RESTMockServicePro> {

    @Override
    public boolean canCreateVirtItemFor(SvpMockService svpMockService) {
        return svpMockService instanceof RESTMockServicePro;
    }

    @Override
    public VirtItem createVirtItem(SvpEngine svpEngine, RESTMockServicePro rms, ListenerRegistry listenerRegistry) {
        SoapUIRestVirt svpRestVirt = new SoapUIRestVirt(rms, listenerRegistry);
        LocalHttpVirtItem virtItem = new LocalHttpVirtItem(rms, svpEngine, svpRestVirt);
        // The item is handed back already initialised, so callers must not expect to call init
        // themselves.
        virtItem.init();
        return virtItem;
    }
}
