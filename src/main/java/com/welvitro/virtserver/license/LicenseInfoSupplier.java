/*
 * Reads VirtServer license state through the injected factory, which is asked for the VirtServer
 * license manager again on every call. Callers can fetch the module's license details or check
 * whether a license is installed.
 */
package com.welvitro.virtserver.license;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.protection.LicensedModule;

import jakarta.inject.Inject;

public class LicenseInfoSupplier {
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public LicenseInfoSupplier(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    public ModuleLicenseInfo getLicenseInfo() {
        return licenseManagerServiceFactory.getLicenseManager(LicensedModule.VirtServer).getLicenseInfo();
    }

    public boolean isLicenseInstalled() {
        return licenseManagerServiceFactory.getLicenseManager(LicensedModule.VirtServer).isLicensePresent();
    }
}
