package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: cache use of an entry; virts do not cache, so only a comment is kept.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"comment"})
public class HarCache {
    private final String comment;

    public HarCache(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
