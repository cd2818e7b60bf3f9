/*
 * Holds two page timings, which Jackson writes content-load first, then load. A null value drops
 * its field from the output, which is not the same as the -1 the format uses for an unknown
 * timing.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: timings of a page in milliseconds, -1 when not known.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"onContentLoad", "onLoad"})
public class HarPageTimings {
    private final Long onContentLoad;
    private final Long onLoad;

    public HarPageTimings(Long onContentLoad, Long onLoad) {
        this.onContentLoad = onContentLoad;
        this.onLoad = onLoad;
    }

    public Long getOnContentLoad() {
        return onContentLoad;
    }

    public Long getOnLoad() {
        return onLoad;
    }
}
