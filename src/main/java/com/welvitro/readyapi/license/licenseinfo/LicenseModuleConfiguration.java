package com.welvitro.readyapi.license.licenseinfo;

import com.welvitro.ready.license.LicensedModule;

/**
 * The licensed module a program runs as, with its name and version, the prefix of its project
 * files and how many seconds it keeps working after its licence is lost.
 */
public class LicenseModuleConfiguration {
    private final LicensedModule licensedModule;
    private final String name;
    private final String version;
    private final String projectPrefix;
    private final long gracePeriodSeconds;

    public LicenseModuleConfiguration(LicensedModule licensedModule, String name, String version, String projectPrefix,
                                      long gracePeriodSeconds) {
        this.licensedModule = licensedModule;
        this.name = name;
        this.version = version;
        this.projectPrefix = projectPrefix;
        this.gracePeriodSeconds = gracePeriodSeconds;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public long getGracePeriodSeconds() {
        return gracePeriodSeconds;
    }
}
