package com.welvitro.servicev;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.model.ConfigurationContainer;

/**
 * The ServiceV part of a program that runs virts with the engines of {@link ServiceVCoreModule}
 * (the command-line runners): the engines share one configuration and one view of the machine's
 * resources.
 */
public class ServiceVModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ConfigurationContainer.class).in(Scopes.SINGLETON);
        bind(MachineResourceService.class).in(Scopes.SINGLETON);
    }
}
