package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;

/**
 * Makes providers that send events to the Mixpanel project of the token; with
 * sendProfileUpdates they also update the user profile.
 */
public class MixpanelProviderFactory implements AnalyticsProviderFactory {
    private final String projectToken;
    private final ProductInfo productInfo;
    private final boolean sendProfileUpdates;

    public MixpanelProviderFactory(String projectToken, ProductInfo productInfo, boolean sendProfileUpdates) {
        this.projectToken = projectToken;
        this.productInfo = productInfo;
        this.sendProfileUpdates = sendProfileUpdates;
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        return new MixpanelProvider(projectToken, productInfo, sendProfileUpdates);
    }
}
