package com.welvitro.servicev.core.model.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One recorded assertion result: the System.nanoTime at which it was recorded, which orders
 * results recorded in the same millisecond, and the timestamp of the message it was run on.
 */
public class AssertionResultKey {

    private final long nanoTime;
    private final long timestamp;

    @JsonCreator
    public AssertionResultKey(@JsonProperty("nanoTime") long nanoTime, @JsonProperty("timestamp") long timestamp) {
        this.nanoTime = nanoTime;
        this.timestamp = timestamp;
    }

    @JsonProperty
    public long getNanoTime() {
        return nanoTime;
    }

    @JsonProperty
    public long getTimestamp() {
        return timestamp;
    }
}
