/*
 * Creates the listener, factory and action registries once and fills the factory registry with
 * discovery and import methods before any getter can return it. Each getter hands out the same
 * instance on every call.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;

/**
 * The application-wide registries. Guice hands out the same instances (ReadyApiCoreModule).
 */
public final class Registries {
    private static final ListenerRegistry LISTENER_REGISTRY = new ListenerRegistry();
    private static final SoapUIFactoryRegistry FACTORY_REGISTRY = new SoapUIFactoryRegistry();
    private static final SoapUIActionRegistry ACTION_REGISTRY = new SoapUIActionRegistry();

    static {
        // The static block runs during class initialization, after the three fields above are set,
        // so the registry exists when it is filled and no caller can see it empty.
        FACTORY_REGISTRY.addFactory(com.eviware.soapui.impl.actions.DiscoveryMethodFactory.class,
                new com.eviware.soapui.impl.actions.ProxyDiscoveryMethodFactory());
        // Two import method factories are added under the same ImportMethodFactory key: Swagger
        // first, then gRPC.
        FACTORY_REGISTRY.addFactory(com.eviware.soapui.impl.actions.ImportMethodFactory.class,
                new com.eviware.soapui.impl.actions.SwaggerImportMethodFactory());
        FACTORY_REGISTRY.addFactory(com.eviware.soapui.impl.actions.ImportMethodFactory.class,
                new com.eviware.soapui.impl.actions.GrpcImportMethodFactory());
    }

    private Registries() {
    }

    public static ListenerRegistry getListenerRegistry() {
        return LISTENER_REGISTRY;
    }

    public static SoapUIFactoryRegistry getFactoryRegistry() {
        return FACTORY_REGISTRY;
    }

    public static SoapUIActionRegistry getActionRegistry() {
        return ACTION_REGISTRY;
    }
}
