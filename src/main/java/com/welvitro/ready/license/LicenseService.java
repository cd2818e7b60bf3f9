/*
 * Hands out a module's licence manager, with or without naming a licence provider, along with the
 * user's identity for analytics and whether SLM licences are preferred.
 */
package com.welvitro.ready.license;

import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * Hands out the licence manager of each module.
 */
public interface LicenseService {

    LicenseManagerService getLicenseManager(LicensedModule licensedModule);

    /**
     * An implementation may ignore the provider; the factory shown returns the same manager either
     * way.
     */
    LicenseManagerService getLicenseManager(LicensedModule licensedModule, LicenseProvider licenseProvider);

    UserIdentificationInformation getUserIdentificationInformation();

    boolean isSlmPreferred();
}
