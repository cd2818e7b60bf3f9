/*
 * Immutable record of one lifecycle action on a virt. Jackson builds it through the annotated
 * constructor and writes it back through the annotated getters, so the property names on both
 * sides must stay in step.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One lifecycle action on a deployed virt, as listed in the activity log of the virt server.
 */
public class ActivityLog {

    /**
     * Jackson reads and writes these constants by name, so renaming one breaks reading logs that
     * still hold the old name.
     */
    public enum ActivityType {
        DEPLOY, REMOVE, UPDATE, START, STOP
    }

    private final ActivityType activityType;
    private final long timestamp;
    private final String virtName;
    private final String clientIp;

    @JsonCreator
    public ActivityLog(@JsonProperty("activityType") ActivityType activityType, @JsonProperty("timestamp") long timestamp,
                       @JsonProperty("virtName") String virtName, @JsonProperty("clientIp") String clientIp) {
        this.activityType = activityType;
        this.timestamp = timestamp;
        this.virtName = virtName;
        this.clientIp = clientIp;
    }

    @JsonProperty
    public ActivityType getActivityType() {
        return activityType;
    }

    /**
     * Milliseconds since the epoch.
     */
    @JsonProperty
    public long getTimestamp() {
        return timestamp;
    }

    @JsonProperty
    public String getVirtName() {
        return virtName;
    }

    @JsonProperty
    public String getClientIp() {
        return clientIp;
    }
}
