/*
 * Describes a page that entries point at when their pageref equals its id; the writer puts every
 * page into the pages array before any entry. Fields follow the listed order, and null ones are
 * left out.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * HAR 1.2: a page the entries of the log belong to; one per virt.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"startedDateTime", "id", "title", "pageTimings"})
public class HarPage {
    // Uses the same text pattern as an entry's start time, so pages and entries share one date
    // format in the log.
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private final Date startedDateTime;
    private final String id;
    private final String title;
    private final HarPageTimings pageTimings;

    public HarPage(Date startedDateTime, String id, String title, HarPageTimings pageTimings) {
        this.startedDateTime = startedDateTime;
        this.id = id;
        this.title = title;
        this.pageTimings = pageTimings;
    }

    public Date getStartedDateTime() {
        return startedDateTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public HarPageTimings getPageTimings() {
        return pageTimings;
    }
}
