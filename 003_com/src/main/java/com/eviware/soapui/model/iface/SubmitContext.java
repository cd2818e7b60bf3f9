package com.eviware.soapui.model.iface;

/**
 * Values shared while a request or a test step is submitted.
 */
public interface SubmitContext {
    Object getProperty(String name);

    boolean hasProperty(String name);
}
