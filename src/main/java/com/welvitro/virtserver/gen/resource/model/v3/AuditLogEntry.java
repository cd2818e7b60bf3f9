/*
 * Carries one audit record between the REST layer and JSON. Jackson fills the nine fields by their
 * @JsonProperty names, and the same names drive serialization through the getters. Each field can
 * be set two ways: by a fluent method that returns the entry so calls chain, as new
 * AuditLogEntry().action(a).result(ResultEnum.SUCCESS), or by a plain setter for bean-style code.
 * The result travels as the text of ResultEnum, which both writes and reads its string value.
 * Every field starts null and stays null unless set, and equals, hashCode and toString all cover
 * the same nine fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

/**
 * One entry of the audit log: what was done, when, by whom and from where, and whether it worked.
 */
public class AuditLogEntry {
    /**
     * Written to and read from JSON as its value.
     */
    public enum ResultEnum {
        SUCCESS("SUCCESS"),
        FAILURE("FAILURE");

        /**
         * The JSON text of the constant; toString returns it and fromValue matches against it.
         */
        private final String value;

        ResultEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Looks up the constant by exact, case-sensitive match. fromValue("FAILURE") returns
         * FAILURE, while "failure", an unknown word or null match no constant and fall through to
         * return null instead of throwing.
         */
        @JsonCreator
        public static ResultEnum fromValue(String text) {
            for (ResultEnum b : ResultEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    @JsonProperty("auditLogId")
    private Long auditLogId = null;

    @JsonProperty("action")
    private String action = null;

    /**
     * Stored by reference; equals compares the two instants to the millisecond, as Date.equals
     * does.
     */
    @JsonProperty("dateTime")
    private Date dateTime = null;

    @JsonProperty("userName")
    private String userName = null;

    @JsonProperty("clientHost")
    private String clientHost = null;

    /**
     * Null when absent from the JSON, or when the text matched no constant in fromValue.
     */
    @JsonProperty("result")
    private ResultEnum result = null;

    @JsonProperty("description")
    private String description = null;

    @JsonProperty("deploymentId")
    private Long deploymentId = null;

    @JsonProperty("extraInformation")
    private String extraInformation = null;

    /**
     * Fluent setter that assigns and returns this so calls can chain; setAuditLogId does the same
     * without returning.
     */
    public AuditLogEntry auditLogId(Long auditLogId) {
        this.auditLogId = auditLogId;
        return this;
    }

    @JsonProperty("auditLogId")
    @ApiModelProperty("")
    public Long getAuditLogId() {
        return auditLogId;
    }

    public void setAuditLogId(Long auditLogId) {
        this.auditLogId = auditLogId;
    }

    public AuditLogEntry action(String action) {
        this.action = action;
        return this;
    }

    @JsonProperty("action")
    @ApiModelProperty("")
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The Date passed in is kept itself, not a copy, so later changes to that object show in this
     * entry.
     */
    public AuditLogEntry dateTime(Date dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    @JsonProperty("dateTime")
    @ApiModelProperty("")
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public AuditLogEntry userName(String userName) {
        this.userName = userName;
        return this;
    }

    @JsonProperty("userName")
    @ApiModelProperty("")
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public AuditLogEntry clientHost(String clientHost) {
        this.clientHost = clientHost;
        return this;
    }

    @JsonProperty("clientHost")
    @ApiModelProperty("")
    public String getClientHost() {
        return clientHost;
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    public AuditLogEntry result(ResultEnum result) {
        this.result = result;
        return this;
    }

    @JsonProperty("result")
    @ApiModelProperty("")
    public ResultEnum getResult() {
        return result;
    }

    public void setResult(ResultEnum result) {
        this.result = result;
    }

    public AuditLogEntry description(String description) {
        this.description = description;
        return this;
    }

    @JsonProperty("description")
    @ApiModelProperty("")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuditLogEntry deploymentId(Long deploymentId) {
        this.deploymentId = deploymentId;
        return this;
    }

    @JsonProperty("deploymentId")
    @ApiModelProperty("")
    public Long getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(Long deploymentId) {
        this.deploymentId = deploymentId;
    }

    public AuditLogEntry extraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
        return this;
    }

    @JsonProperty("extraInformation")
    @ApiModelProperty("")
    public String getExtraInformation() {
        return extraInformation;
    }

    public void setExtraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
    }


    /**
     * Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
     * AuditLogEntry. All nine fields must match, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuditLogEntry auditLogEntry = (AuditLogEntry) o;
        return Objects.equals(auditLogId, auditLogEntry.auditLogId) &&
               Objects.equals(action, auditLogEntry.action) &&
               Objects.equals(dateTime, auditLogEntry.dateTime) &&
               Objects.equals(userName, auditLogEntry.userName) &&
               Objects.equals(clientHost, auditLogEntry.clientHost) &&
               Objects.equals(result, auditLogEntry.result) &&
               Objects.equals(description, auditLogEntry.description) &&
               Objects.equals(deploymentId, auditLogEntry.deploymentId) &&
               Objects.equals(extraInformation, auditLogEntry.extraInformation);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal entries give equal hashes; a
        // null field contributes 0.
        return Objects.hash(auditLogId, action, dateTime, userName, clientHost, result, description, deploymentId, extraInformation);
    }


    /**
     * Lists each field on its own line under a class header. Field values that span several lines
     * are indented by toIndentedString so they stay under their field.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class AuditLogEntry {\n");

        sb.append("    auditLogId: ").append(toIndentedString(auditLogId)).append("\n");
        sb.append("    action: ").append(toIndentedString(action)).append("\n");
        sb.append("    dateTime: ").append(toIndentedString(dateTime)).append("\n");
        sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
        sb.append("    clientHost: ").append(toIndentedString(clientHost)).append("\n");
        sb.append("    result: ").append(toIndentedString(result)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    deploymentId: ").append(toIndentedString(deploymentId)).append("\n");
        sb.append("    extraInformation: ").append(toIndentedString(extraInformation)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For a value whose text is "a\nb" the result is "a\n    b", so the second line lines up
        // with the field lines of the block.
        return o.toString().replace("\n", "\n    ");
    }
}
