/*
 * Sets up headless license initialization for VirtServer by handing the parent initializer a
 * single licensed module and a shared product-info object. The nested product-info class reports a
 * fixed product name and reads the version from InfoResourceV3 on each call.
 */
package com.welvitro.virtserver;

import com.google.inject.Binder;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;

public class VirtServerLicenseInitializerModule extends HeadlessLicenseInitializerModule {

    private static final String VIRT_SERVER_PRODUCT_INFO_NAME = "VirtServer";

    public VirtServerLicenseInitializerModule() {
        super(new LicensedModule[]{LicensedModule.VirtServer}, VirtServerProductInfo.getInstance());
    }

    @Override
    protected void configureModule(Binder binder, boolean initializeInHeadlessMode) {
        super.configureModule(binder, initializeInHeadlessMode);
    }

    public static class VirtServerProductInfo extends ReadyApiProductInfo {

        public static ProductInfo getInstance() {
            // The static instance is created on the first call and returned unchanged on later
            // calls.
            if (instance == null) {
                instance = new VirtServerProductInfo();
            }

            return instance;
        }

        public String getName() {
            return VIRT_SERVER_PRODUCT_INFO_NAME;
        }

        @Override
        public String getVersion() {
            // The version is not cached here, so each call asks InfoResourceV3 again.
            return InfoResourceV3.getVersion();
        }
    }
}
