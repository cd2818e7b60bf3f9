package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

import java.util.Map;

/**
 * Main toolbar: the user turned the proxy on or off.
 */
public class ConfigureProxyEvent extends ActionEvent {
    public ConfigureProxyEvent(boolean proxyEnabled) {
        super(AnalyticsManager.Category.ACTION, "ConfigureProxy", Map.of("ProxyEnabled", String.valueOf(proxyEnabled)));
    }
}
