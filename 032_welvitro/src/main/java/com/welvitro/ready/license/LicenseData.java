package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * What an installed, verified licence grants: the module it is for and whether it is a trial.
 */
public class LicenseData {

    private LicensedModule licensedModule;
    private final boolean trial;

    public LicenseData(LicensedModule licensedModule, boolean trial) {
        this.licensedModule = licensedModule;
        this.trial = trial;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public void setLicensedModule(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    public boolean isTrial() {
        return trial;
    }
}
