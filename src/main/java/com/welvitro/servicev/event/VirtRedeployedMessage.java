/*
 * Carries the facts of one virt redeployment as an immutable message: the virt name, time,
 * deployment id, user, extra text, remote host, audit result and a distributed flag. Every field
 * is final and is set once by the main constructor. The shorter constructor delegates to it, so
 * both paths fill the same state.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

public class VirtRedeployedMessage implements SvpMessage {

    private final String virtName;
    private final Instant reDeployedTime;
    private final long deploymentID;
    private final String userID;
    private final String extraInformation;
    private final String remoteHost;
    private final AuditLog.ActivityResult result;
    private final boolean distributed;

    /**
     * Stores each argument as given, with no null checks. The deployedTime argument becomes the
     * value returned by getReDeployedTime.
     */
    public VirtRedeployedMessage(String virtName, Instant deployedTime, long deploymentID, String userID, String extraInformation, String remoteHost, AuditLog.ActivityResult result, boolean distributed) {
        this.virtName = virtName;
        reDeployedTime = deployedTime;
        this.deploymentID = deploymentID;
        this.userID = userID;
        this.extraInformation = extraInformation;
        this.remoteHost = remoteHost;
        this.result = result;
        this.distributed = distributed;
    }

    /**
     * Omits the distributed flag and passes true for it, so messages built this way always report
     * isDistributed() as true.
     */
    public VirtRedeployedMessage(String virtName, Instant deployedTime, long deploymentID, String username, String extraInformation, String remoteHost, AuditLog.ActivityResult result) {
        this(virtName, deployedTime, deploymentID, username, extraInformation, remoteHost, result, true);
    }

    public String getVirtName() {
        return virtName;
    }

    public Instant getReDeployedTime() {
        return reDeployedTime;
    }

    public long getDeploymentID() {
        return deploymentID;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    public String getUserID() {
        return userID;
    }

    public AuditLog.ActivityResult getResult() {
        return result;
    }

    public boolean isDistributed() {
        return distributed;
    }
}
