package com.welvitro.analytics.impl.events.project.adding;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * API discovery was started from the Discover API dialog.
 */
public class LaunchApiDiscoveryEvent extends ActionEvent {
    public LaunchApiDiscoveryEvent() {
        super(AnalyticsManager.Category.ACTION, "LaunchApiDiscovery");
    }
}
