/*
 * Decides licensing for application modules. A fixed list of module IDs is exempt from licensing,
 * and three module IDs map to a licensed product. The constructor fills the inherited
 * `licenseManagers` map, keyed by each product's modern name, with managers from the license
 * service. It then registers the instance on the global event bus.
 */
package com.welvitro.ready.ui;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.integrations.UI.IntegrationsModule;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.servicev.SvpModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadyApiModuleLicenseMapper extends ModuleLicenseMapper {
    /**
     * `requiresLicense` matches IDs against this list, so every other module ID, including unknown
     * ones, requires a license.
     */
    private static final List<String> MODULES_WHICH_NOT_REQUIRE_LICENSE = Arrays.asList(
            StarterPageModule.STARTER_PAGE_MODULE_ID,
            ApisModule.ID,
            IntegrationsModule.MODULE_ID
    );

    /**
     * For IDs not put here, `getFirstLicensedModuleForReadyApiModule` returns null.
     */
    private static final Map<String, LicensedModule> MODULES_TO_LICENSES = new HashMap<>();

    static {
        MODULES_TO_LICENSES.put(FunctionalModule.ID, LicensedModule.SoapUIPro);
        MODULES_TO_LICENSES.put(SvpModule.ID, LicensedModule.ServiceV);
        MODULES_TO_LICENSES.put(LoadUIUIModule.ID, LicensedModule.LoadUI);
    }

    @Inject
    public ReadyApiModuleLicenseMapper() {
        super();

        // The license service is fetched once, and a manager for each of the three licensed
        // products is stored under its modern name.
        licenseService = LicenseManagerServiceFactory.getInstance();
        licenseManagers = new HashMap<>();

        licenseManagers.put(LicensedModule.SoapUIPro.getModernName(), licenseService.getLicenseManager(LicensedModule.SoapUIPro));
        licenseManagers.put(LicensedModule.LoadUI.getModernName(), licenseService.getLicenseManager(LicensedModule.LoadUI));
        licenseManagers.put(LicensedModule.ServiceV.getModernName(), licenseService.getLicenseManager(LicensedModule.ServiceV));

        EventBus.getEventBus().register(this);
    }

    @Override
    public LicensedModule getFirstLicensedModuleForReadyApiModule(String moduleId) {
        return MODULES_TO_LICENSES.get(moduleId);
    }

    @Override
    public String getLicensedModuleIdForActionGroup(String actionGroupName, ReadyApiModule readyApiModule) {
        // The global toolbar group is always checked against the functional module's license,
        // whatever module is passed in; any other group uses the passed module's own ID.
        return "ReadyApiGlobalToolBarActionGroup".equals(actionGroupName)
                ? FunctionalModule.ID : readyApiModule.getId();
    }

    @Override
    public boolean requiresLicense(ReadyApiModule readyApiModule) {
        // `noneMatch` gives true unless the module's ID equals one of the exempt IDs. For example,
        // a module with `ApisModule.ID` returns false.
        return MODULES_WHICH_NOT_REQUIRE_LICENSE.stream()
                .noneMatch(moduleId -> StringUtils.sameString(readyApiModule.getId(), moduleId));
    }
}
