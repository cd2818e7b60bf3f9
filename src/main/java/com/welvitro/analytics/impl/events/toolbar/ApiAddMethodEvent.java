package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * APIs toolbar: the user added a method to a REST resource.
 */
public class ApiAddMethodEvent extends ActionEvent {
    public ApiAddMethodEvent() {
        super(AnalyticsManager.Category.ACTION, "ApiAddMethod");
    }
}
