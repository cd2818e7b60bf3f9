package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * APIs toolbar: the user added a resource to a REST API.
 */
public class ApiAddResourceEvent extends ActionEvent {
    public ApiAddResourceEvent() {
        super(AnalyticsManager.Category.ACTION, "ApiAddResource");
    }
}
