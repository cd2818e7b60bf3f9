package com.welvitro.analytics;

import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands every tracked event to the registered providers. With no provider registered (analytics
 * not opted in) nothing is sent.
 */
public class AnalyticsManager {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsManager.class);

    public enum Category {
        ACTION,
        MIXPANEL_PROFILE,
        VIRTSERVER
    }

    private final List<AnalyticsProvider> providers = new CopyOnWriteArrayList<>();
    private volatile ExecutorService executorService;

    /**
     * Events are handed to the providers on this executor (without one, in the caller's thread).
     */
    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void registerAnalyticsProviderFactory(AnalyticsProviderFactory factory) {
        providers.add(factory.allocateProvider());
    }

    public void clearProviders() {
        providers.clear();
    }

    public void trackEvent(ActionEvent event) {
        ExecutorService executor = executorService;
        if (executor != null) {
            executor.execute(() -> deliver(event));
        } else {
            deliver(event);
        }
    }

    private void deliver(ActionEvent event) {
        for (AnalyticsProvider provider : providers) {
            // Analytics never disturb the caller.
            try {
                provider.trackEvent(event);
            } catch (RuntimeException e) {
                log.debug("Unable to track analytics event {}", event.getName(), e);
            }
        }
    }
}
