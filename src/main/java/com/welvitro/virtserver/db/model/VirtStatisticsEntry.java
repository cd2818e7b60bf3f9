/*
 * Records the total request count of one deployment at a point in time.
 */
package com.welvitro.virtserver.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

public class VirtStatisticsEntry {

    @JsonProperty
    private Instant timeStamp;

    @JsonProperty
    private long totalRequests;

    @JsonProperty
    private long deploymentID;

    public VirtStatisticsEntry(Instant timeStamp, long totalRequests, long deploymentID){
        this.timeStamp = timeStamp;
        this.totalRequests = totalRequests;
        this.deploymentID = deploymentID;
    }

    /**
     * Returns the stored Instant as epoch milliseconds, so a null timestamp makes this getter
     * throw NullPointerException.
     */
    public long getTimeStamp() {
        return timeStamp.toEpochMilli();
    }

    public long getTotalRequests() {
        return totalRequests;
    }

    public long getDeploymentID() {
        return deploymentID;
    }

}
