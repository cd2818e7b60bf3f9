package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.model.VirtResponse;

import java.util.List;

/**
 * What a JMS virt did with one received message: the request and the mock result (the response
 * sent, if any, and the assertion results).
 */
public class JmsVirtResponse implements VirtResponse {
    private final JmsVirtRequest virtRequest;
    private final JmsMockResult mockResult;

    public JmsVirtResponse(JmsVirtRequest virtRequest, JmsMockResult mockResult) {
        this.virtRequest = virtRequest;
        this.mockResult = mockResult;
    }

    public JmsVirtRequest getVirtRequest() {
        return virtRequest;
    }

    public JmsMockResult getMockResult() {
        return mockResult;
    }

    public List<VirtAssertionResult> getAssertionResults() {
        return mockResult.getAssertionResults();
    }
}
