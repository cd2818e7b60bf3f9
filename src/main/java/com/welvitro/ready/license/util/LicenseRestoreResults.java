package com.welvitro.ready.license.util;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.List;

/**
 * Which licences of a file could be put back as activated licences (they were activated on this
 * machine before), and which could not.
 */
public class LicenseRestoreResults {

    private final List<LicensedModule> licensesRestored;
    private final List<LicensedModule> licensesNotRestored;

    public LicenseRestoreResults(List<LicensedModule> licensesRestored, List<LicensedModule> licensesNotRestored) {
        this.licensesRestored = licensesRestored;
        this.licensesNotRestored = licensesNotRestored;
    }

    public List<LicensedModule> getLicensesRestored() {
        return licensesRestored;
    }

    public List<LicensedModule> getLicensesNotRestored() {
        return licensesNotRestored;
    }

    public boolean isAllLicensesRestored() {
        return licensesNotRestored.isEmpty();
    }
}
