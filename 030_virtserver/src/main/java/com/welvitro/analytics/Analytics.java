package com.welvitro.analytics;

/**
 * The one analytics manager of the application.
 */
public final class Analytics {
    private static final AnalyticsManager ANALYTICS_MANAGER = new AnalyticsManager();

    private Analytics() {
    }

    public static AnalyticsManager getAnalyticsManager() {
        return ANALYTICS_MANAGER;
    }
}
