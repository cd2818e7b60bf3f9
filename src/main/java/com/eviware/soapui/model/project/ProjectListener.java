package com.eviware.soapui.model.project;

import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.GenericMockService;

/**
 * Hears changes of a project: interfaces or virtual services added or removed, the active
 * environment switched.
 */
public interface ProjectListener {
    void interfaceAdded(Interface iface);

    void interfaceRemoved(Interface iface);

    void environmentSwitched(Environment environment);

    default void environmentAdded(Environment environment) {
    }

    default void mockServiceAdded(GenericMockService<?, ?> mockService) {
    }

    default void mockServiceRemoved(GenericMockService<?, ?> mockService) {
    }
}
