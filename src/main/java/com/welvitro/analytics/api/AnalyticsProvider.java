package com.welvitro.analytics.api;

/**
 * Sends analytics events to one analytics service.
 */
public interface AnalyticsProvider {
    void trackEvent(ActionEvent event);
}
