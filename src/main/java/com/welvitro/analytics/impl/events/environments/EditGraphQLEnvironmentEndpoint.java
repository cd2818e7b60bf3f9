package com.welvitro.analytics.impl.events.environments;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * The endpoint of a GraphQL service in an environment was edited.
 */
public class EditGraphQLEnvironmentEndpoint extends ActionEvent {
    public EditGraphQLEnvironmentEndpoint() {
        super(AnalyticsManager.Category.ACTION, "EditGraphQLEnvironmentEndpoint");
    }
}
