/*
 * Bundles one exchange for the log's entries array. The pageref ties it to a page's id, the
 * request and response carry the traffic, and cache and timings follow. Jackson writes the fields
 * in the listed order and omits each null one, so a caller can leave out parts it does not know.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * HAR 1.2: one request and its response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"pageref", "startedDateTime", "time", "request", "response", "cache", "timings"})
public class HarEntry {
    private final String pageref;
    // Written as text with milliseconds and a zone offset, not as Jackson's default epoch number;
    // the pattern names no time zone, so a plain mapper applies UTC and the offset comes out as Z.
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private final Date startedDateTime;
    private final Long time;
    private final HarRequest request;
    private final HarResponse response;
    private final HarCache cache;
    private final HarTimings timings;

    public HarEntry(String pageref, Date startedDateTime, Long time, HarRequest request, HarResponse response, HarCache cache, HarTimings timings) {
        this.pageref = pageref;
        this.startedDateTime = startedDateTime;
        this.time = time;
        this.request = request;
        this.response = response;
        this.cache = cache;
        this.timings = timings;
    }

    public String getPageref() {
        return pageref;
    }

    public Date getStartedDateTime() {
        return startedDateTime;
    }

    public Long getTime() {
        return time;
    }

    public HarRequest getRequest() {
        return request;
    }

    public HarResponse getResponse() {
        return response;
    }

    public HarCache getCache() {
        return cache;
    }

    public HarTimings getTimings() {
        return timings;
    }
}
