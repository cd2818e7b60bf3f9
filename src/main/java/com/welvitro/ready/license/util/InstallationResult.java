package com.welvitro.ready.license.util;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.ArrayList;
import java.util.List;

/**
 * What installing a licence file did: modules that now hold a new licence, and modules that got a
 * licence starting later (a reserve licence).
 */
public class InstallationResult {

    private final List<LicensedModule> modulesWithNewLicenses;
    private final List<LicensedModule> modulesWithReserveLicense;

    public InstallationResult(List<LicensedModule> modulesWithNewLicenses, List<LicensedModule> modulesWithReserveLicense) {
        this.modulesWithNewLicenses = new ArrayList<>(modulesWithNewLicenses);
        this.modulesWithReserveLicense = new ArrayList<>(modulesWithReserveLicense);
    }

    public List<LicensedModule> getModulesWithNewLicenses() {
        return modulesWithNewLicenses;
    }

    public List<LicensedModule> getModulesWithReserveLicense() {
        return modulesWithReserveLicense;
    }

    public boolean nothingInstalled() {
        return modulesWithNewLicenses.isEmpty() && modulesWithReserveLicense.isEmpty();
    }
}
