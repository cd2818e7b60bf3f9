package com.welvitro.analytics.impl.events.project.creating;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * A project is being created through the integration of the given name.
 */
public class LaunchIntegrationEvent extends ActionEvent {
    public LaunchIntegrationEvent(String integration) {
        super(AnalyticsManager.Category.ACTION, "LaunchIntegration");
        addParameter("Integration", integration);
    }
}
