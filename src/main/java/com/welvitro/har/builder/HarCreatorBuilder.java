/*
 * Chains withName and withVersion on one builder, and build creates a HarCreator from both; a
 * value never set is passed as null.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarCreator;

/**
 * Builds the creator of a HAR log.
 */
public class HarCreatorBuilder {
    private String name;
    private String version;

    public HarCreatorBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public HarCreatorBuilder withVersion(String version) {
        this.version = version;
        return this;
    }

    public HarCreator build() {
        return new HarCreator(name, version);
    }
}
