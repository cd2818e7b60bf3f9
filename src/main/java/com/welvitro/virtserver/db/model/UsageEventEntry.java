/*
 * Carries one usage event: a numeric id, the virt and virt server ids, a timestamp and an event
 * type, with everything except the id kept as a string. Values are set only through the
 * constructor and read through getters or, by Jackson, through the annotated fields.
 */
package com.welvitro.virtserver.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UsageEventEntry {

    @JsonProperty
    private long id;

    @JsonProperty
    private String virtId;

    @JsonProperty
    private String virtServerId;

    @JsonProperty
    private String timeStamp;

    @JsonProperty
    private String eventType;

    public UsageEventEntry(long id, String virtId, String virtServerId, String timeStamp, String eventType){
        this.id = id;
        this.virtId = virtId;
        this.virtServerId = virtServerId;
        this.timeStamp = timeStamp;
        this.eventType = eventType;
    }

    public long getId() {
        return id;
    }

    public String getVirtId() {
        return virtId;
    }

    public String getVirtServerId() {
        return virtServerId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getEventType() {
        return eventType;
    }
}
