/*
 * Fits the shared license Guice module to VirtServer. Both the default PathProvider binding and
 * the one named "external-path-provider" resolve to VirtServerPathProvider, and SLM data goes to a
 * file-based storage service under the ".virtserver" directory name. The configuration is passed
 * unchanged to the base module.
 */
package com.welvitro.virtserver.license;

import com.google.inject.name.Names;
import com.welvitro.ready.license.slm.storage.PathProvider;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;
import com.welvitro.readyapi.license.LicenseGuiceModule;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.slm.service.FileBasedSlmDataStorageService;

public class VirtServerLicenseGuiceModule extends LicenseGuiceModule {
    public VirtServerLicenseGuiceModule(LicenseModuleConfiguration licenseModuleConfiguration) {
        super(licenseModuleConfiguration);
    }

    @Override
    protected void registerPathProviders() {
        bind(PathProvider.class).to(VirtServerPathProvider.class);
        bind(PathProvider.class).annotatedWith(Names.named("external-path-provider")).to(VirtServerPathProvider.class);
    }

    @Override
    protected void registerSlmDataService(){
        // toInstance creates one storage service when the module is configured, and that instance
        // is shared by every injection point.
        bind(SlmDataStorageService.class).toInstance(new FileBasedSlmDataStorageService(".virtserver"));
    }
}
