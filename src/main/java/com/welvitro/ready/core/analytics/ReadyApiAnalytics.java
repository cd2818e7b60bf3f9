package com.welvitro.ready.core.analytics;

import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

import java.util.Map;

/**
 * Sends tracked actions to the application's analytics manager. While analytics are not opted in
 * the manager holds no provider, so nothing leaves the machine.
 */
public class ReadyApiAnalytics {

    private static final ReadyApiAnalytics INSTANCE = new ReadyApiAnalytics(Analytics.getAnalyticsManager());

    private final AnalyticsManager analyticsManager;

    ReadyApiAnalytics(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public static ReadyApiAnalytics getInstance() {
        return INSTANCE;
    }

    public void trackAction(AnalyticsManager.Category category, String actionName, Map<String, String> parameters) {
        analyticsManager.trackEvent(new ActionEvent(category, actionName, parameters));
    }
}
