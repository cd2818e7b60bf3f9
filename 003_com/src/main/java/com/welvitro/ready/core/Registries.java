package com.welvitro.ready.core;

import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;

/**
 * The application-wide registries. Guice hands out the same instances (ReadyApiCoreModule).
 */
public final class Registries {
    private static final ListenerRegistry LISTENER_REGISTRY = new ListenerRegistry();
    private static final SoapUIFactoryRegistry FACTORY_REGISTRY = new SoapUIFactoryRegistry();

    private Registries() {
    }

    public static ListenerRegistry getListenerRegistry() {
        return LISTENER_REGISTRY;
    }

    public static SoapUIFactoryRegistry getFactoryRegistry() {
        return FACTORY_REGISTRY;
    }
}
