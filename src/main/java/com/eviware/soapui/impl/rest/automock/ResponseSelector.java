package com.eviware.soapui.impl.rest.automock;

import java.util.List;

/**
 * Fills a mock response from a specified response: its status code, its content type and an
 * example body generated from the specification.
 */
public class ResponseSelector {
    private static final int DEFAULT_STATUS = 200;

    public void configureMockResponse(RestMockResponseAdapter response, SpecificationAdapter specification, RequestDefinition request) {
        String contentType = firstContentType(request);
        configure(response, request, contentType);
        String example = contentType == null ? null : specification.createExample(contentType);
        response.setContent(example == null ? "" : example);
    }

    /**
     * For a specified response without content: status and content type only, an empty body.
     */
    public void configureBlankResponse(RestMockResponseAdapter response, SpecificationAdapter specification, RequestDefinition request) {
        configure(response, request, firstContentType(request));
        response.setContent("");
    }

    private static void configure(RestMockResponseAdapter response, RequestDefinition request, String contentType) {
        response.setHttpStatus(toStatus(request.getStatusCode()));
        if (contentType != null) {
            response.setContentType(contentType);
        }
    }

    private static String firstContentType(RequestDefinition request) {
        List<String> contentTypes = request.getContentTypes();
        return contentTypes == null || contentTypes.isEmpty() ? null : contentTypes.get(0);
    }

    /**
     * "404" gives 404, a range such as "4XX" its first code 400, "default" and anything else 200.
     */
    static int toStatus(String statusCode) {
        if (statusCode == null) {
            return DEFAULT_STATUS;
        }
        if (statusCode.matches("\\d{3}")) {
            return Integer.parseInt(statusCode);
        }
        if (statusCode.matches("[1-5][xX]{2}")) {
            return (statusCode.charAt(0) - '0') * 100;
        }
        return DEFAULT_STATUS;
    }
}
