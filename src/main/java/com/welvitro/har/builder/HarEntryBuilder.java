/*
 * Gathers the seven parts of a HAR entry through setters that each return this builder, so calls
 * chain in any order, and build hands them to the HarEntry constructor. Nothing is checked or
 * defaulted: any field never set reaches HarEntry as null. Each build makes a new entry from the
 * current fields, so one builder can be reused, with earlier settings carried over.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarCache;
import com.welvitro.har.model.HarEntry;
import com.welvitro.har.model.HarRequest;
import com.welvitro.har.model.HarResponse;
import com.welvitro.har.model.HarTimings;

import java.util.Date;

/**
 * Builds a HAR entry.
 */
public class HarEntryBuilder {
    private HarRequest request;
    private HarResponse response;
    private HarTimings timings;
    private Date startedDateTime;
    private Long time;
    private HarCache cache;
    private String pageref;

    public HarEntryBuilder withRequest(HarRequest request) {
        this.request = request;
        return this;
    }

    public HarEntryBuilder withResponse(HarResponse response) {
        this.response = response;
        return this;
    }

    public HarEntryBuilder withTimings(HarTimings timings) {
        this.timings = timings;
        return this;
    }

    public HarEntryBuilder withStartedDateTime(Date startedDateTime) {
        this.startedDateTime = startedDateTime;
        return this;
    }

    public HarEntryBuilder withTime(Long time) {
        this.time = time;
        return this;
    }

    public HarEntryBuilder withCache(HarCache cache) {
        this.cache = cache;
        return this;
    }

    public HarEntryBuilder withPageref(String pageref) {
        this.pageref = pageref;
        return this;
    }

    /**
     * HarEntry takes pageref first and timings last, unlike the field order here; keep this
     * argument order when fields are added or moved.
     */
    public HarEntry build() {
        return new HarEntry(pageref, startedDateTime, time, request, response, cache, timings);
    }
}
