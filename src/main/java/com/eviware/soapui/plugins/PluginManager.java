package com.eviware.soapui.plugins;

import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.google.inject.Singleton;

import java.util.List;

/**
 * The plugins of the program as the virtualization views see them: the kinds of virtual service
 * they add beside SOAP and REST, each registered as a custom mock service type (JMS, JDBC, TCP).
 */
@Singleton
public class PluginManager {

    /**
     * The custom virt types that can be created now, in name order.
     */
    public List<String> getVirtTypes() {
        return CustomMockServiceRegistry.getTypes();
    }
}
