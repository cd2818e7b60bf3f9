/*
 * Carries the result of a connectivity check on a JMS endpoint for one JMS mock service: the
 * endpoint, whether it is available and an optional reason. A receiver calls isForMe to keep only
 * messages for its own service, then reads the remaining getters.
 */
package com.welvitro.servicev.event.jms;

import com.eviware.soapui.model.mock.GenericMockService;
import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.servicev.core.model.impl.JmsMockService;

public class JmsEndpointConnectivityMessage implements ReadyApiMessage {
    private final String endpoint;
    private final boolean isAvailable;
    private final JmsMockService service;
    private final String reasonMessage;

    public JmsEndpointConnectivityMessage(String endpoint, JmsMockService service, String reasonMessage, boolean isAvailable) {
        this.endpoint = endpoint;
        this.service = service;
        this.isAvailable = isAvailable;
        this.reasonMessage = reasonMessage;
    }

    public JmsEndpointConnectivityMessage(String endpoint, JmsMockService service, boolean isAvailable) {
        this.endpoint = endpoint;
        this.service = service;
        this.isAvailable = isAvailable;
        // With no reason given, it is an empty string rather than null.
        this.reasonMessage = "";
    }

    /**
     * Compares ids, not instances; throws NullPointerException if the given service's id is null.
     */
    public boolean isForMe(GenericMockService mockService) {
        return mockService.getId().equals(service.getId());
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getReason() {
        return reasonMessage;
    }

}
