package com.welvitro.har.builder;

import com.welvitro.har.model.HarPageTimings;

/**
 * Builds the timings of a HAR page. A virt does not load pages, so both timings are -1 ("not
 * known").
 */
public class HarPageTimingsBuilder {

    public HarPageTimings build() {
        return new HarPageTimings(-1L, -1L);
    }
}
