/*
 * Immutable record of one auto-start outcome. The constructor stores all six values as given, and
 * the getters return them unchanged, except the result, which is exposed as text.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

/**
 * Posted when the virt server started, or failed to start, a deployed virt marked for auto-start; it goes into the audit log.
 */
public class VirtAutoStartedMessage implements SvpMessage {
    private final String userID;
    private final Instant startTime;
    private final String virtName;
    private final long deploymentID;
    private final AuditLog.ActivityResult result;
    private final String extraInfo;

    public VirtAutoStartedMessage(String userID, Instant startTime, String virtName, long deploymentID, AuditLog.ActivityResult result, String extraInfo) {
        this.userID = userID;
        this.startTime = startTime;
        this.virtName = virtName;
        this.deploymentID = deploymentID;
        this.result = result;
        this.extraInfo = extraInfo;
    }

    public String getUserID() {
        return userID;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public String getVirtName() {
        return virtName;
    }

    public long getDeploymentID() {
        return deploymentID;
    }

    /**
     * Returns the enum constant's toString text rather than the enum itself; a null result makes
     * this call throw NullPointerException.
     */
    public String getResult() {
        return result.toString();
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
