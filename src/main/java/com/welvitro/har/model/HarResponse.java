/*
 * Captures the response of an entry: the status line, cookies and headers, the body as HarContent,
 * a redirect target and the sizes. Fields come out in the listed order and each null one is
 * skipped, so a response without a body has no content field.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * HAR 1.2: an HTTP response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"status", "statusText", "httpVersion", "cookies", "headers", "content", "redirectURL", "headersSize", "bodySize"})
public class HarResponse {
    // Boxed, so a response with no known status leaves the field out instead of reporting 0.
    private final Integer status;
    private final String statusText;
    private final String httpVersion;
    private final List<Object> cookies;
    private final List<HarHeader> headers;
    private final HarContent content;
    // Jackson takes the key redirectURL from the getter getRedirectURL, and the order list must
    // match that name. Renaming the getter changes the key, and the field then falls out of the
    // set order.
    private final String redirectURL;
    private final Long headersSize;
    private final Long bodySize;

    public HarResponse(Integer status, String statusText, String httpVersion, List<Object> cookies, List<HarHeader> headers, HarContent content, String redirectURL, Long headersSize, Long bodySize) {
        this.status = status;
        this.statusText = statusText;
        this.httpVersion = httpVersion;
        this.cookies = cookies;
        this.headers = headers;
        this.content = content;
        this.redirectURL = redirectURL;
        this.headersSize = headersSize;
        this.bodySize = bodySize;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public List<Object> getCookies() {
        return cookies;
    }

    public List<HarHeader> getHeaders() {
        return headers;
    }

    public HarContent getContent() {
        return content;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public Long getHeadersSize() {
        return headersSize;
    }

    public Long getBodySize() {
        return bodySize;
    }
}
