package com.welvitro.readyapi.license;

import com.google.inject.AbstractModule;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.slm.SlmActivationInfoStorage;
import com.welvitro.readyapi.license.slm.SlmLicenseService;
import com.welvitro.readyapi.license.slm.SlmLicenseState;

/**
 * Binds the SLM licence pieces of one program. The program says where its token files live and
 * how its SLM data is stored.
 */
public abstract class LicenseGuiceModule extends AbstractModule {
    private final LicenseModuleConfiguration licenseModuleConfiguration;

    protected LicenseGuiceModule(LicenseModuleConfiguration licenseModuleConfiguration) {
        this.licenseModuleConfiguration = licenseModuleConfiguration;
    }

    @Override
    protected void configure() {
        bind(LicenseModuleConfiguration.class).toInstance(licenseModuleConfiguration);
        bind(LicenseGracePeriod.class);
        bind(SlmLicenseState.class);
        bind(SlmActivationInfoStorage.class);
        bind(SlmLicenseService.class);
        registerPathProviders();
        registerSlmDataService();
    }

    protected abstract void registerPathProviders();

    protected abstract void registerSlmDataService();
}
