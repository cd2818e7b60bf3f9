/*
 * Immutable pair of a tag and the number of deployments using it, read from and written to JSON
 * under the names tag and count.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tag and the number of deployments that carry it.
 */
public class DeploymentTagUsage {
    private final DeploymentTag tag;
    private final int count;

    /**
     * The tag goes through DeploymentTag's own Jackson mapping, so in JSON it is an object holding
     * a name.
     */
    @JsonCreator
    public DeploymentTagUsage(@JsonProperty("tag") DeploymentTag tag, @JsonProperty("count") int count) {
        this.tag = tag;
        this.count = count;
    }

    @JsonProperty
    public DeploymentTag getTag() {
        return tag;
    }

    @JsonProperty
    public int getCount() {
        return count;
    }
}
