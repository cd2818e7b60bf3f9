package com.eviware.soapui.impl;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * Creates the interfaces of one type (the config's type attribute) for a project.
 */
public interface InterfaceFactory<T extends AbstractInterface<?, ?>> {
    /**
     * A new, empty interface with the name, its config added to the project's.
     */
    T createNew(WsdlProject project, String name);

    /**
     * The interface of an existing config.
     */
    T build(WsdlProject project, InterfaceConfig config);
}
