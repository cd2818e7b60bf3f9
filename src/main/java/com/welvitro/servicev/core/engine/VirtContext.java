package com.welvitro.servicev.core.engine;

/**
 * Properties that live for the run of a virt and are shared by its dispatches.
 */
public interface VirtContext {

    Object getProperty(String name);

    void setProperty(String name, Object value);
}
