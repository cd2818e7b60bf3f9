package com.eviware.soapui.impl.rest.automock;

import java.util.List;

/**
 * The request a mock response is made for: its HTTP method, the status code of the specified
 * response, and the content types the response serves (null when it serves none in particular).
 */
public class RequestDefinition {
    private final String method;
    private final String statusCode;
    private final List<String> contentTypes;

    public RequestDefinition(String method, String statusCode, List<String> contentTypes) {
        this.method = method;
        this.statusCode = statusCode;
        this.contentTypes = contentTypes;
    }

    public String getMethod() {
        return method;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public List<String> getContentTypes() {
        return contentTypes;
    }
}
