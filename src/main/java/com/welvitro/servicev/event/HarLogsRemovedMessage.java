/*
 * Immutable event carrying the user, the moment of removal, the remote host, a text describing
 * what was removed and the outcome; the constructor sets each field once and the getters return
 * them unchanged.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

/**
 * Posted when HAR log files of the virt server were removed; it goes into the audit log.
 */
public class HarLogsRemovedMessage implements SvpMessage {
    private final String userID;
    /**
     * An Instant is a point on the UTC timeline, so it carries no time zone.
     */
    private final Instant removeTime;
    private final String remoteHost;
    private final String removeInformation;
    private final AuditLog.ActivityResult result;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public HarLogsRemovedMessage(String userID, Instant removeTime, String remoteHost, String removeInformation, AuditLog.ActivityResult result) {
        this.userID = userID;
        this.removeTime = removeTime;
        this.remoteHost = remoteHost;
        this.removeInformation = removeInformation;
        this.result = result;
    }

    public String getUserID() {
        return userID;
    }

    public Instant getRemoveTime() {
        return removeTime;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getRemoveInformation() {
        return removeInformation;
    }

    public AuditLog.ActivityResult getResult() {
        return result;
    }
}
