package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * A licence that expires soon or has expired: its module, its number and the days left (negative
 * once expired).
 */
public class LicenseExpirationStruct {

    private final LicensedModule licensedModule;
    private final String licenseId;
    private final long daysLeft;

    public LicenseExpirationStruct(LicensedModule licensedModule, String licenseId, long daysLeft) {
        this.licensedModule = licensedModule;
        this.licenseId = licenseId;
        this.daysLeft = daysLeft;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public long getDaysLeft() {
        return daysLeft;
    }
}
