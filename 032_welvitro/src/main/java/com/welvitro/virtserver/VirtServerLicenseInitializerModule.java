/*
 * Guice module that sets up headless licensing for the VirtServer licensed module only, then adds
 * a binding for license analytics.
 */
package com.welvitro.virtserver;

import com.google.inject.Binder;
import com.welvitro.ready.license.analytics.LicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;

public class VirtServerLicenseInitializerModule extends HeadlessLicenseInitializerModule
{

    public VirtServerLicenseInitializerModule()
    {
        // Hands the base initializer the single licensed module to check and the product-info
        // class from VirtServerModule.
        super(
                new LicensedModule[] {LicensedModule.VirtServer},
                VirtServerModule.VirtServerProductInfo.class
        );
    }

    @Override
    protected void configureModule( Binder binder, boolean developerModeEnabled )
    {
        super.configureModule( binder, developerModeEnabled );
        // The base bindings go in first; the analytics binding is eager, so its instance is
        // created when the injector is built and not on first use.
        binder.bind( LicenseAnalytics.class ).to( ReadyApiLicenseAnalytics.class ).asEagerSingleton();
    }
}
