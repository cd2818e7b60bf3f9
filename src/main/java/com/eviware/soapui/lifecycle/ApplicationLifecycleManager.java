package com.eviware.soapui.lifecycle;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiServiceLocator;

/**
 * Brings the desktop's core into use once the injector is built: the core and the workspace the
 * injector made are the ones ApplicationEnvironment hands out, the core marked as running with a
 * desktop.
 */
@Singleton
public class ApplicationLifecycleManager {
    public void initialize(Injector injector) {
        ReadyApiServiceLocator.getInstance().setInjector(injector);
        ApplicationEnvironment.setSoapUICore(injector.getInstance(SoapUICore.class), false);
        ApplicationEnvironment.setWorkspace(injector.getInstance(Workspace.class));
    }
}
