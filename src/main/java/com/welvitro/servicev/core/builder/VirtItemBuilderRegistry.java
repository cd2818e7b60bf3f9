/*
 * Turns an SvpMockService into a VirtItem by asking each injected builder in the Set's iteration
 * order. The first builder whose canCreateVirtItemFor accepts the service builds the item with the
 * shared engine and listener registry. The new item is registered on the event bus before it is
 * returned, and Guice keeps a single shared instance of the registry.
 */
package com.welvitro.servicev.core.builder;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;

import java.util.Set;

@Singleton
public class VirtItemBuilderRegistry {
    private final Set<? extends VirtItemBuilder> builders;
    private final SvpEngine svpEngine;
    private final ListenerRegistry listenerRegistry;
    private final ReadyApiEventBus eventBus;

    @Inject
    public VirtItemBuilderRegistry(Set<VirtItemBuilder> builders, SvpEngine svpEngine, ListenerRegistry listenerRegistry, ReadyApiEventBus eventBus) {
        this.builders = builders;
        this.svpEngine = svpEngine;
        this.listenerRegistry = listenerRegistry;
        this.eventBus = eventBus;
    }

    /**
     * Returns null when no builder accepts the service. Each successful call builds and registers
     * a fresh item, so two calls for one service yield two subscribed items.
     */
    public VirtItem getVirtItemFor(SvpMockService mockService) {

        for (VirtItemBuilder builder : builders) {
            if (builder.canCreateVirtItemFor(mockService)) {
                VirtItem virtItem = builder.createVirtItem(svpEngine, mockService, listenerRegistry);
                return registerToEventBus(virtItem);
            }
        }

        return null;
    }

    private VirtItem registerToEventBus(VirtItem virtItem) {
        eventBus.register(virtItem);
        return virtItem;
    }
}
