package com.welvitro.ready.license.protection;

import com.welvitro.ready.core.ReadyApiPaths;

/**
 * Modules that carry their own licence file in the data directory.
 */
public enum LicensedModule {
    ServiceV("servicev-license.key"),
    VirtServer("virtserver-license.key");

    private final String licenseFileName;

    LicensedModule(String licenseFileName) {
        this.licenseFileName = licenseFileName;
    }

    public String getLicenseFileName() {
        return licenseFileName;
    }

    public String getLicenseFilePath() {
        return ReadyApiPaths.readyApiDataDir().resolve(licenseFileName).toString();
    }
}
