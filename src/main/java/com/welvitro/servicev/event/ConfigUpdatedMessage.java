/*
 * Immutable event carrying who changed the configuration, when, from which host, a text describing
 * the change and whether it succeeded; each field is set once in the constructor and returned
 * unchanged.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

/**
 * Posted when a user changed the configuration of the virt server; it goes into the audit log.
 */
public class ConfigUpdatedMessage implements SvpMessage {
    private final String userID;
    private final Instant time;
    private final String remoteHost;
    private final String configInformation;
    private final AuditLog.ActivityResult result;

    /**
     * No argument is checked, so null values pass through to the getters as given.
     */
    public ConfigUpdatedMessage(String userID, Instant time, String remoteHost, String configInformation, AuditLog.ActivityResult result) {
        this.userID = userID;
        this.time = time;
        this.remoteHost = remoteHost;
        this.configInformation = configInformation;
        this.result = result;
    }

    public String getUserID() {
        return userID;
    }

    public Instant getTime() {
        return time;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getConfigInformation() {
        return configInformation;
    }

    public AuditLog.ActivityResult getResult() {
        return result;
    }
}
