/*
 * Holds one audit log entry as a mutable bean that Jackson reads from and writes to JSON, with
 * Swagger annotations describing it for API docs. Each of the nine fields can be set through a
 * chaining method that returns this or through a void setter, and read through a getter whose
 * @JsonProperty key matches the field's. equals, hashCode and toString all cover the same nine
 * fields, and toString passes each value through toIndentedString so nested multi-line values stay
 * aligned.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Backwards compatible audit log entry that matches AuditLog in ReadyAPI.
 */
@ApiModel(description = "Backwards compatible audit log entry that matches AuditLog in ReadyAPI.")
public class AuditLog {
    /**
     * Every field is a nullable reference that starts at null; a key absent from incoming JSON
     * leaves its field null, so callers must null-check before unboxing the Long fields into
     * primitives.
     */
    @JsonProperty("type")
    private String type = null;

    @JsonProperty("result")
    private String result = null;

    @JsonProperty("timeInMillis")
    private Long timeInMillis = null;

    /**
     * The key is spelled desciption here and on the getter, and both spellings must stay the same;
     * renaming either one changes the JSON key that clients send and receive.
     */
    @JsonProperty("desciption")
    private String desciption = null;

    @JsonProperty("clientHost")
    private String clientHost = null;

    @JsonProperty("userID")
    private String userID = null;

    @JsonProperty("deploymentID")
    private Long deploymentID = null;

    @JsonProperty("extraInformation")
    private String extraInformation = null;

    @JsonProperty("auditLogId")
    private Long auditLogId = null;

    /**
     * Chaining setter: it assigns the field and returns this, so new AuditLog().type(t).result(r)
     * builds an entry in one expression, and each later call overwrites any earlier value.
     */
    public AuditLog type(String type) {
        this.type = type;
        return this;
    }

    @JsonProperty("type")
    @ApiModelProperty("")
    public String getType() {
        return type;
    }

    /**
     * Plain setter with the same effect as type(String) but returning nothing, the shape JavaBean
     * tools look for.
     */
    public void setType(String type) {
        this.type = type;
    }

    public AuditLog result(String result) {
        this.result = result;
        return this;
    }

    @JsonProperty("result")
    @ApiModelProperty("")
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public AuditLog timeInMillis(Long timeInMillis) {
        this.timeInMillis = timeInMillis;
        return this;
    }

    @JsonProperty("timeInMillis")
    @ApiModelProperty("")
    public Long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(Long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public AuditLog desciption(String desciption) {
        this.desciption = desciption;
        return this;
    }

    @JsonProperty("desciption")
    @ApiModelProperty("")
    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public AuditLog clientHost(String clientHost) {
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

    public AuditLog userID(String userID) {
        this.userID = userID;
        return this;
    }

    @JsonProperty("userID")
    @ApiModelProperty("")
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public AuditLog deploymentID(Long deploymentID) {
        this.deploymentID = deploymentID;
        return this;
    }

    @JsonProperty("deploymentID")
    @ApiModelProperty("")
    public Long getDeploymentID() {
        return deploymentID;
    }

    public void setDeploymentID(Long deploymentID) {
        this.deploymentID = deploymentID;
    }

    public AuditLog extraInformation(String extraInformation) {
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

    public AuditLog auditLogId(Long auditLogId) {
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


    /**
     * getClass() is compared rather than instanceof, so an instance of any subclass never equals a
     * plain AuditLog even when every field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuditLog auditLog = (AuditLog) o;
        // Objects.equals treats two nulls as equal, so two fresh entries with no fields set
        // compare equal.
        return Objects.equals(type, auditLog.type) &&
               Objects.equals(result, auditLog.result) &&
               Objects.equals(timeInMillis, auditLog.timeInMillis) &&
               Objects.equals(desciption, auditLog.desciption) &&
               Objects.equals(clientHost, auditLog.clientHost) &&
               Objects.equals(userID, auditLog.userID) &&
               Objects.equals(deploymentID, auditLog.deploymentID) &&
               Objects.equals(extraInformation, auditLog.extraInformation) &&
               Objects.equals(auditLogId, auditLog.auditLogId);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal entries hash alike; changing
        // a field after the object is used as a HashSet element or HashMap key leaves it in the
        // wrong bucket.
        return Objects.hash(type, result, timeInMillis, desciption, clientHost, userID, deploymentID, extraInformation, auditLogId);
    }


    @Override
    public String toString() {

        // Output has one line per field; for example, with only type set to t it reads class
        // AuditLog {, then four spaces and type: t, then result: null and so on, ending with }.
        StringBuilder sb = new StringBuilder();
        sb.append("class AuditLog {\n");

        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    result: ").append(toIndentedString(result)).append("\n");
        sb.append("    timeInMillis: ").append(toIndentedString(timeInMillis)).append("\n");
        sb.append("    desciption: ").append(toIndentedString(desciption)).append("\n");
        sb.append("    clientHost: ").append(toIndentedString(clientHost)).append("\n");
        sb.append("    userID: ").append(toIndentedString(userID)).append("\n");
        sb.append("    deploymentID: ").append(toIndentedString(deploymentID)).append("\n");
        sb.append("    extraInformation: ").append(toIndentedString(extraInformation)).append("\n");
        sb.append("    auditLogId: ").append(toIndentedString(auditLogId)).append("\n");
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
        // Inserts four spaces after every newline, so a value a\nb becomes a\n    b and its second
        // line lines up with the field labels.
        return o.toString().replace("\n", "\n    ");
    }
}
