/*
 * Keeps a single AnalyticsManager, made when the class loads, for the whole program.
 * trackLicenseData turns an alternating name/value array into an ACTION event and tracks it
 * through that manager.
 */
package com.welvitro.analytics;

import com.welvitro.analytics.api.ActionEvent;

import java.util.LinkedHashMap;
import java.util.Map;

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

    /**
     * A licence event; the array alternates property names and values.
     */
    public static void trackLicenseData(String eventName, String[] namesAndValues) {
        Map<String, String> parameters = new LinkedHashMap<>();
        // Stopping at i + 1 < length drops a trailing name that has no value: {"a","1","b"} gives
        // only a=1. A repeated name keeps its last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        ANALYTICS_MANAGER.trackEvent(new ActionEvent(AnalyticsManager.Category.ACTION, eventName, parameters));
    }
}
