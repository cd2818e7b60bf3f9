package com.welvitro.ready.license;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.EnumMap;
import java.util.Map;

/**
 * One licence manager per licensed module, shared by everyone who asks through getInstance().
 */
public class LicenseManagerServiceFactory {

    private static LicenseManagerServiceFactory instance;

    private final Map<LicensedModule, LicenseManagerService> licenseManagers = new EnumMap<>(LicensedModule.class);

    public static synchronized LicenseManagerServiceFactory getInstance() {
        if (instance == null) {
            instance = new LicenseManagerServiceFactory();
        }
        return instance;
    }

    public synchronized LicenseManagerService getLicenseManager(LicensedModule licensedModule) {
        return licenseManagers.computeIfAbsent(licensedModule, LicenseManagerServiceImpl::new);
    }
}
