package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

import java.util.Map;

/**
 * APIs toolbar: the user added a request (of the given type: REST, SOAP ...).
 */
public class ApiAddRequestEvent extends ActionEvent {
    public ApiAddRequestEvent(String requestType) {
        super(AnalyticsManager.Category.ACTION, "ApiAddRequest", Map.of("RequestType", requestType));
    }
}
