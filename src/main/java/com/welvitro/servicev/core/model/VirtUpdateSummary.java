/*
 * The summary can be built in code from an Instant or by Jackson through the private constructor,
 * and both store the modification time as epoch milliseconds. The five identity fields are final
 * and set once. The three auto-start flags are mutable, start as false, and are set afterwards
 * through their setters, which Jackson also uses by default when reading them back.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

/**
 * What the virt server answers after a deployment was changed: which deployment and virt, the port
 * it was bound to (-1 when none), who changed it and when, and the auto-start state.
 */
public class VirtUpdateSummary {
    private final String deploymentID;
    private final String virtID;
    private final int port;
    private final String user;
    private final long dateModified;
    private boolean autoStart;
    private boolean autoStartPortConflict;
    private boolean tooManyAutoStartVirts;

    /**
     * The Instant is converted to milliseconds, so 2.5 seconds after the epoch becomes 2500 and
     * sub-millisecond precision is dropped. A null Instant throws NullPointerException before any
     * field is set.
     */
    public VirtUpdateSummary(String deploymentID, String virtID, int port, String user, Instant dateModified) {
        this(deploymentID, virtID, port, user, dateModified.toEpochMilli());
    }

    /**
     * This constructor is private, so other code must use the Instant constructor, while Jackson
     * can still call this one. The flags are not parameters here, so they are filled through their
     * setters.
     */
    @JsonCreator
    private VirtUpdateSummary(@JsonProperty("deploymentID") String deploymentID, @JsonProperty("virtID") String virtID,
                              @JsonProperty("port") int port, @JsonProperty("user") String user,
                              @JsonProperty("dateModified") long dateModified) {
        this.deploymentID = deploymentID;
        this.virtID = virtID;
        this.port = port;
        this.user = user;
        this.dateModified = dateModified;
    }

    @JsonProperty
    public String getDeploymentID() {
        return deploymentID;
    }

    @JsonProperty
    public String getVirtID() {
        return virtID;
    }

    @JsonProperty
    public int getPort() {
        return port;
    }

    @JsonProperty
    public String getUser() {
        return user;
    }

    /**
     * Milliseconds since the epoch.
     */
    @JsonProperty
    public long getDateModified() {
        return dateModified;
    }

    @JsonProperty
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @JsonProperty
    public boolean isAutoStartPortConflict() {
        return autoStartPortConflict;
    }

    public void setAutoStartPortConflict(boolean autoStartPortConflict) {
        this.autoStartPortConflict = autoStartPortConflict;
    }

    @JsonProperty
    public boolean isTooManyAutoStartVirts() {
        return tooManyAutoStartVirts;
    }

    public void setTooManyAutoStartVirts(boolean tooManyAutoStartVirts) {
        this.tooManyAutoStartVirts = tooManyAutoStartVirts;
    }
}
