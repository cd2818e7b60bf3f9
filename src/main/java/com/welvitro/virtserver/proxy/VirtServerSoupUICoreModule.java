/*
 * Guice module that plugs in the virtualization server's core and license module by overriding two
 * binding hooks of SoapUICoreModule.
 */
package com.welvitro.virtserver.proxy;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUICoreModule;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.virtserver.license.VirtServerLicenseGuiceModule;

public class VirtServerSoupUICoreModule extends SoapUICoreModule {

    private final LicenseModuleConfiguration licenseModuleConfiguration;

    public VirtServerSoupUICoreModule(LicenseModuleConfiguration licenseModuleConfiguration) {
        this.licenseModuleConfiguration = licenseModuleConfiguration;
    }

    protected void bindSoapUIProCore() {
        // As an eager singleton, the core is built when the injector is created rather than on
        // first request.
        bind(SoapUICore.class).to(VirtServerSoupUICore.class).asEagerSingleton();
    }

    protected void installLicenseModule() {
        // The license module receives the configuration that was passed to this module's
        // constructor.
        super.install(new VirtServerLicenseGuiceModule(licenseModuleConfiguration));
    }
}
