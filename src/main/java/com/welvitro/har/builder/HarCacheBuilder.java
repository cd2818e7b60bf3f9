package com.welvitro.har.builder;

import com.welvitro.har.model.HarCache;

/**
 * Builds the cache part of a HAR entry.
 */
public class HarCacheBuilder {
    private String comment;

    public HarCacheBuilder withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public HarCache build() {
        return new HarCache(comment);
    }
}
