/*
 * Classifies a group of modules by the first one, in array order, whose license service reports a
 * valid license. That module gives TRIAL if its license data is a trial and PRO otherwise. BASE is
 * returned when no module is valid or the array is null or empty.
 */
package com.welvitro.ready.license.module;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseTypeProvider {

    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public LicenseTypeProvider(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    /**
     * Later modules are not checked once a valid one is found, so array order decides between
     * trial and pro.
     */
    public ModuleLicenseType getLicenseTypeForModuleWithLicenses(LicensedModule[] licensedModules) {
        if (licensedModules != null) {
            for (LicensedModule licensedModule : licensedModules) {
                LicenseManagerService licenseManagerServiceForModule = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
                if (licenseManagerServiceForModule.isLicenseValid()) {
                    if (licenseManagerServiceForModule.getLicenseData().isTrial()) {
                        return ModuleLicenseType.TRIAL;
                    }
                    else
                        return ModuleLicenseType.PRO;
                }
            }
        }
        return ModuleLicenseType.BASE;
    }
}
