package com.welvitro.ready.license.headless;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Licence set-up for programs without a user interface: the licence of each given module is looked
 * up once when the module is configured (no dialog is shown when none is valid), and the product
 * info is bound for analytics.
 */
public class HeadlessLicenseInitializerModule extends AbstractModule {

    private static final Logger log = LoggerFactory.getLogger(HeadlessLicenseInitializerModule.class);

    private final LicensedModule[] licensedModules;
    private final ProductInfo productInfo;

    public HeadlessLicenseInitializerModule(LicensedModule[] licensedModules, ProductInfo productInfo) {
        this.licensedModules = licensedModules.clone();
        this.productInfo = productInfo;
    }

    @Override
    protected final void configure() {
        configureModule(binder(), true);
    }

    protected void configureModule(Binder binder, boolean initializeInHeadlessMode) {
        binder.bind(ProductInfo.class).toInstance(productInfo);
        // Whoever has the factory injected shares the one instance the static callers use.
        binder.bind(LicenseManagerServiceFactory.class).toInstance(LicenseManagerServiceFactory.getInstance());
        binder.bind(LicenseService.class).toInstance(LicenseManagerServiceFactory.getInstance());
        for (LicensedModule licensedModule : licensedModules) {
            LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance().getLicenseManager(licensedModule);
            if (!licenseManager.isLicenseValid()) {
                log.info("No valid {} licence", licensedModule);
            }
        }
    }
}
