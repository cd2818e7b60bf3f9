/*
 * An audit record that Jackson serializes through its annotated fields. The type and result enums
 * are stored by their titles as plain strings. The time is held as an Instant but read and written
 * as epoch milliseconds.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

public class AuditLog {

    @JsonProperty
    private String type;
    @JsonProperty
    private String result;
    @JsonProperty
    private Instant timeInMillis;
    @JsonProperty
    private String desciption;
    @JsonProperty
    private String clientHost;
    @JsonProperty
    private String userID;
    @JsonProperty
    private long deploymentID;
    @JsonProperty
    private String extraInformation;
    @JsonProperty
    private long auditLogId;

    /**
     * toString returns the title, and the constructor stores that title. So a stored type reads,
     * for example, "Server_Start", not the constant name SERVER_START.
     */
    public enum ActivityType {
        DEPLOY("Deploy"),
        REMOVE("Remove"),
        UPDATE("Update"),
        START("Start"),
        STOP("Stop"),
        SOCKET("Socket"),
        SERVER_START("Server_Start"),
        AUTO_START("Auto_Start"),
        SERVER_STOP("Server_Stop"),
        CONFIG_UPDATE("Config_Update"),
        ANALYTICS("Analytics");

        private final String title;

        ActivityType(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }

    public enum ActivityResult {
        SUCCESS("Success"),
        FAILURE("Failure");

        private final String title;

        ActivityResult(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }

    public long getAuditLogId() {
        return auditLogId;
    }

    /**
     * Leaves every field at its default. getTimeInMillis throws until setTimeInMillis has set a
     * time.
     */
    public AuditLog() {
    }

    public AuditLog(ActivityType type, ActivityResult result, Instant timeInMillis, String desciption,
                    String clientHost, String userID, long deploymentID, String extraInformation, long auditLogId) {
        // type and result must be non-null, because toString is called on them here.
        this.type = type.toString();
        this.result = result.toString();
        this.timeInMillis = timeInMillis;
        this.desciption = desciption;
        this.clientHost = clientHost;
        this.userID = userID;
        this.deploymentID = deploymentID;
        this.extraInformation = extraInformation;
        this.auditLogId = auditLogId;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    /**
     * Round-trips with setTimeInMillis: setting 1500 stores an Instant 1.5 s after the epoch,
     * which reads back as 1500.
     */
    public long getTimeInMillis() {
        return timeInMillis.toEpochMilli();
    }
    public void setTimeInMillis(long timeInMillis)  {
        this.timeInMillis = Instant.ofEpochMilli(timeInMillis);
    }

    public String getDesciption() {
        return desciption;
    }

    public String getClientHost() {
        return clientHost;
    }

    public String getUserID() {
        return userID;
    }

    public long getDeploymentID() {
        return deploymentID;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

}
