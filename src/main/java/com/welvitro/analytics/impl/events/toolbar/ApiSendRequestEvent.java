package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

import java.util.Map;

/**
 * APIs toolbar: the user sent a request (of the given type: REST, SOAP, XML, GraphQL).
 */
public class ApiSendRequestEvent extends ActionEvent {
    public ApiSendRequestEvent(String requestType) {
        super(AnalyticsManager.Category.ACTION, "ApiSendRequest", Map.of("RequestType", requestType));
    }
}
