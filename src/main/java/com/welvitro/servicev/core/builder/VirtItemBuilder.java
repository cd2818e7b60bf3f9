package com.welvitro.servicev.core.builder;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;

/**
 * Makes the virt and the local virt item of one kind of mock service.
 */
public interface VirtItemBuilder<MockServiceType extends SvpMockService> {

    boolean canCreateVirtItemFor(SvpMockService svpMockService);

    /**
     * Called only with a mock service this builder accepted in canCreateVirtItemFor.
     */
    VirtItem createVirtItem(SvpEngine svpEngine, MockServiceType mockService, ListenerRegistry listenerRegistry);
}
