package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mixpanel providers of the desktop and the command line. Events reach Mixpanel only when the user
 * shares analytics (an "analytics.dat" file in the working folder, or -DSHARE_ANALYTICS=true), as
 * for the virt server; otherwise the provider drops them, so nothing leaves this machine by default.
 */
public class ReadyApiMixpanelProviderFactory implements AnalyticsProviderFactory {
    private static final Logger log = LoggerFactory.getLogger(ReadyApiMixpanelProviderFactory.class);

    private final String projectToken;
    private final ProductInfo productInfo;
    private final UserIdentificationInformation userIdentification;
    private final HandleType handleType;

    public ReadyApiMixpanelProviderFactory(String projectToken, ProductInfo productInfo,
                                           UserIdentificationInformation userIdentification, HandleType handleType) {
        this.projectToken = projectToken;
        this.productInfo = productInfo;
        this.userIdentification = userIdentification;
        this.handleType = handleType;
    }

    static boolean isAnalyticsShared() {
        return new File("analytics.dat").exists() || Boolean.parseBoolean(System.getProperty("SHARE_ANALYTICS"));
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        return new AnalyticsProvider() {
            private MixpanelProvider mixpanel;

            @Override
            public synchronized void trackEvent(com.welvitro.analytics.api.ActionEvent event) {
                if (!isAnalyticsShared()) {
                    log.debug("Analytics not shared; {} event {} of {} dropped", handleType, event.getName(),
                            userIdentification == null ? "" : userIdentification.getEmail());
                    return;
                }
                // Made on the first shared event, so nothing connects out while analytics are not shared.
                if (mixpanel == null) {
                    mixpanel = new MixpanelProvider(projectToken, productInfo, false);
                }
                mixpanel.trackEvent(event);
            }
        };
    }
}
