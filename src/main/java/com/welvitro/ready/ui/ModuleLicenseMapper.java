package com.welvitro.ready.ui;

import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Map;

/**
 * Maps desktop modules (and their action groups) to the licensed products that cover them.
 * Subclasses fill the licence service and the licence managers, keyed by product name.
 */
public abstract class ModuleLicenseMapper {
    protected LicenseService licenseService;
    protected Map<String, LicenseManagerService> licenseManagers;

    /**
     * The licensed product that covers the module, or null when none does.
     */
    public abstract LicensedModule getFirstLicensedModuleForReadyApiModule(String moduleId);

    /**
     * The id of the module whose licence covers the action group shown in the given module.
     */
    public abstract String getLicensedModuleIdForActionGroup(String actionGroupName, ReadyApiModule readyApiModule);

    public abstract boolean requiresLicense(ReadyApiModule readyApiModule);
}
