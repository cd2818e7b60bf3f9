/*
 * Binds the abstract analytics to this product with a fixed token, and offers a lazily created
 * shared instance alongside the injectable constructor.
 */
package com.welvitro.ready.license.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.api.ProductInfo;

public class ReadyApiLicenseAnalytics extends AbstractLicenseAnalytics {

    @Inject
    public ReadyApiLicenseAnalytics(ProductInfo info){
        super(info, "MIXPANEL_TOKEN_PLACEHOLDER");
    }

    private static ReadyApiLicenseAnalytics instance;

    /**
     * Synchronized so that concurrent first calls create only one shared instance. Instances built
     * through injection are separate, and each construction registers its own provider factory.
     */
    public static synchronized ReadyApiLicenseAnalytics getInstance() {
        if (instance == null) {
            instance = new ReadyApiLicenseAnalytics(ReadyApiProductInfo.getInstance());
        }
        return instance;
    }
}
