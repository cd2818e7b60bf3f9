/*
 * Contract for routing items to modules for display: it tracks one active module, switches it by
 * object or by id, and notifies activation listeners.
 */
package com.welvitro.ready.core.module;

public interface ReadyApiDisplayDispatcher {
    void setActiveModule(ReadyApiModule activeModule);

    ReadyApiModule getActiveModule();

    Object display(Object o);

    Object display(Object item, String moduleId);
    
    void addModuleActivationListener( ModuleActivationListener listener );

    void removeModuleActivationListener( ModuleActivationListener listener );

    void activateModuleWithId(String selectedModuleId);
}
