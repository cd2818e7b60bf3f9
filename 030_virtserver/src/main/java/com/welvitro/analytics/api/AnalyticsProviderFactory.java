package com.welvitro.analytics.api;

public interface AnalyticsProviderFactory {
    AnalyticsProvider allocateProvider();
}
