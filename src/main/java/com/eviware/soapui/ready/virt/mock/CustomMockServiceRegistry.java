package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Providers of custom mock-service kinds by type name ("JMS", "JDBC", "TCP"), the value of the
 * type attribute of a customMockService element. A later provider for a type replaces the earlier.
 */
public final class CustomMockServiceRegistry {

    private static final Map<String, CustomMockServiceProvider> providers = new ConcurrentHashMap<>();

    private CustomMockServiceRegistry() {
    }

    public static void addProvider(String type, CustomMockServiceProvider provider) {
        providers.put(type, provider);
    }

    /**
     * The types that have a provider, in name order.
     */
    public static List<String> getTypes() {
        return providers.keySet().stream().sorted().toList();
    }

    /**
     * Null when no provider is registered for the type.
     */
    public static CustomMockServiceProvider getProvider(String type) {
        return type == null ? null : providers.get(type);
    }

    /**
     * Builds the mock service a project config describes, or null when its type has no provider
     * (the project then keeps the config untouched).
     */
    public static CustomMockService buildCustomMockService(CustomMockServiceConfig config, WsdlProjectPro project) {
        CustomMockServiceProvider provider = getProvider(config.getType());
        return provider == null ? null : provider.buildCustomMockService(config, project);
    }
}
