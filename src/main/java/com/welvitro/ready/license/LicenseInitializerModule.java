package com.welvitro.ready.license;

import com.google.inject.multibindings.Multibinder;
import com.netflix.governator.guice.BootstrapBinder;
import com.netflix.governator.guice.BootstrapModule;
import com.welvitro.ready.license.analytics.LicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.license.validation.RenewalLicenseValidator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Licence set-up of the desktop, before its modules start: the licence bindings of the headless
 * set-up for the desktop's modules, the licence analytics, the checks a licence file passes before
 * Update License installs it, and each module's licence loaded (a licence file that does not
 * verify is reported, the module stays unlicensed).
 */
public class LicenseInitializerModule implements BootstrapModule {

    private static final Logger log = LoggerFactory.getLogger(LicenseInitializerModule.class);

    @Override
    public void configure(BootstrapBinder binder) {
        LicensedModule[] modules = LicensedModule.getReadyApiLicensedModules();
        binder.install(new HeadlessLicenseInitializerModule(modules, ReadyApiProductInfo.getInstance()));
        binder.bind(LicenseAnalytics.class).to(ReadyApiLicenseAnalytics.class);
        Multibinder.newSetBinder(binder, LicenseInstallationValidator.class).addBinding().to(RenewalLicenseValidator.class);
        for (LicensedModule module : modules) {
            LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance().getLicenseManager(module);
            try {
                licenseManager.initLicenseSupport(true);
            } catch (IOException | InvalidLicenseException e) {
                log.warn("The {} license could not be loaded: {}", module.getModernName(), e.getMessage());
            }
        }
    }
}
