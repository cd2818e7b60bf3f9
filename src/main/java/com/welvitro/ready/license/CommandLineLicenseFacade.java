package com.welvitro.ready.license;

/**
 * Licence questions asked by command-line programs before they run.
 */
public final class CommandLineLicenseFacade {
    private CommandLineLicenseFacade() {
    }

    /**
     * Asks the licence manager of the same-named protected module.
     */
    public static boolean isValidLicensePresent(LicensedModule licensedModule) {
        return LicenseManagerServiceFactory.getInstance()
                .getLicenseManager(com.welvitro.ready.license.protection.LicensedModule.valueOf(licensedModule.name()))
                .isLicenseValid();
    }
}
