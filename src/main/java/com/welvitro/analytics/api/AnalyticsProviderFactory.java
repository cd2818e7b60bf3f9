package com.welvitro.analytics.api;

public interface AnalyticsProviderFactory {

    /**
     * MANDATORY providers are registered whatever the user chose in the program's settings;
     * USER_ALLOWED ones only when the user did not turn analytics off there.
     */
    enum HandleType {
        MANDATORY,
        USER_ALLOWED
    }

    AnalyticsProvider allocateProvider();
}
