package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * Values shared while a request or a test step is submitted.
 */
public interface SubmitContext extends PropertyExpansionContext {
    Object getProperty(String name);

    boolean hasProperty(String name);
}
