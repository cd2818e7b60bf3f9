/*
 * Immutable value holding a username, a source id and a timestamp, all set once in the
 * constructor; the @JsonProperty annotations let Jackson read them straight from the private
 * fields.
 */
package com.welvitro.virtserver.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BlackListEntry {
    @JsonProperty
    private final String username;

    @JsonProperty
    private final int sourceId;

    @JsonProperty
    private final long timestamp;

    public BlackListEntry(String username, int sourceId, long timestamp) {
        this.username = username;
        this.timestamp = timestamp;
        this.sourceId = sourceId;
    }

    public String getUsername() {
        return username;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
