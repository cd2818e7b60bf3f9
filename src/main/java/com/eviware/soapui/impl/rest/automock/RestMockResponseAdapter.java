/*
 * Wraps a RestMockResponse so the response selector can set status, content type and body through
 * three setters, each passing its value straight to the wrapped response.
 */
package com.eviware.soapui.impl.rest.automock;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;

/**
 * The parts of a REST mock response that the response selector fills in.
 */
public class RestMockResponseAdapter {
    private final RestMockResponse mockResponse;

    public RestMockResponseAdapter(RestMockResponse mockResponse) {
        this.mockResponse = mockResponse;
    }

    public void setHttpStatus(int status) {
        mockResponse.setResponseHttpStatus(status);
    }

    public void setContentType(String contentType) {
        mockResponse.setContentType(contentType);
    }

    public void setContent(String content) {
        mockResponse.setResponseContent(content);
    }

    /**
     * Returns the wrapped response, which the setters above have changed in place.
     */
    public RestMockResponse getMockResponse() {
        return mockResponse;
    }
}
