/*
 * Captures one request of an entry: method, URL and HTTP version, then cookies, headers, query
 * parameters and an optional body, then the sizes. Jackson writes the fields in the listed order
 * and leaves out any that is null, but an empty list still comes out as [].
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * HAR 1.2: an HTTP request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"method", "url", "httpVersion", "cookies", "headers", "queryString", "postData", "headersSize", "bodySize"})
public class HarRequest {
    private final String method;
    private final String url;
    private final String httpVersion;
    // Cookies are plain objects, so Jackson writes each element in whatever JSON form it gives
    // that element's type.
    private final List<Object> cookies;
    private final List<HarHeader> headers;
    private final List<HarQueryParam> queryString;
    private final HarPostData postData;
    // Both sizes are boxed, so an unknown size can be left out; a value of -1 would instead be
    // written as a number.
    private final Long headersSize;
    private final Long bodySize;

    public HarRequest(String method, String url, String httpVersion, List<Object> cookies, List<HarHeader> headers, List<HarQueryParam> queryString, HarPostData postData, Long headersSize, Long bodySize) {
        this.method = method;
        this.url = url;
        this.httpVersion = httpVersion;
        this.cookies = cookies;
        this.headers = headers;
        this.queryString = queryString;
        this.postData = postData;
        this.headersSize = headersSize;
        this.bodySize = bodySize;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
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

    public List<HarQueryParam> getQueryString() {
        return queryString;
    }

    public HarPostData getPostData() {
        return postData;
    }

    public Long getHeadersSize() {
        return headersSize;
    }

    public Long getBodySize() {
        return bodySize;
    }
}
