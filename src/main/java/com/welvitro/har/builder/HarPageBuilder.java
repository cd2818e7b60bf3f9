/*
 * Chains id, start time, title and page timings onto one builder, and build creates a HarPage from
 * them with the start time first; unset values pass as null.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarPage;
import com.welvitro.har.model.HarPageTimings;

import java.util.Date;

/**
 * Builds a page of a HAR log.
 */
public class HarPageBuilder {
    private String id;
    private Date startedDateTime;
    private String title;
    private HarPageTimings pageTimings;

    public HarPageBuilder withId(String id) {
        this.id = id;
        return this;
    }

    public HarPageBuilder withStartedDateTime(Date startedDateTime) {
        this.startedDateTime = startedDateTime;
        return this;
    }

    public HarPageBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * HarPageTimingsBuilder.build() is one source of these timings, giving -1 for both values.
     */
    public HarPageBuilder withPageTimings(HarPageTimings pageTimings) {
        this.pageTimings = pageTimings;
        return this;
    }

    public HarPage build() {
        return new HarPage(startedDateTime, id, title, pageTimings);
    }
}
