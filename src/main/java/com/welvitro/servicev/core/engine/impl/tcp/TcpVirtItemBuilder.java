/*
 * Builds virtual items for TCP mock services. canCreateVirtItemFor accepts only TcpVirtMockService
 * instances. createVirtItem wraps a new TcpVirtualService in a LocalTcpVirtItem and initialises
 * the item before returning it.
 */
package com.welvitro.servicev.core.engine.impl.tcp;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;

/**
 * Shared as one Guice singleton. It has no fields, so concurrent calls share no state.
 */
@Singleton
public class TcpVirtItemBuilder implements VirtItemBuilder<TcpVirtMockService> {

    @Override
    public boolean canCreateVirtItemFor(SvpMockService svpMockService) {
        return svpMockService instanceof TcpVirtMockService;
    }

    @Override
    public VirtItem createVirtItem(SvpEngine svpEngine, TcpVirtMockService tcpVirtMockService,
                                   ListenerRegistry listenerRegistry) {
        TcpVirtualService virt = new TcpVirtualService(tcpVirtMockService, listenerRegistry);
        LocalTcpVirtItem virtItem = new LocalTcpVirtItem(tcpVirtMockService, svpEngine, virt);
        // The item is initialised before return, so callers never get an uninitialised item.
        virtItem.init();
        return virtItem;
    }
}
