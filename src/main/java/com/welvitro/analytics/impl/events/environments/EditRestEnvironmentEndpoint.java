package com.welvitro.analytics.impl.events.environments;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * The endpoint of a Rest service in an environment was edited.
 */
public class EditRestEnvironmentEndpoint extends ActionEvent {
    public EditRestEnvironmentEndpoint() {
        super(AnalyticsManager.Category.ACTION, "EditRestEnvironmentEndpoint");
    }
}
