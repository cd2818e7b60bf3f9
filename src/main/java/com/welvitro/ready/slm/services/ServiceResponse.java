package com.welvitro.ready.slm.services;

/**
 * Status code and body of one answer of the licence server.
 */
public class ServiceResponse {

    private final int statusCode;
    private final String responseBody;

    public ServiceResponse(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
