/*
 * Carries six nullable properties of one audited action: action, date, user, clientHost, result
 * and extraInformation. Jackson maps each to a JSON key of the same name through the annotations
 * on its field and getter. Each property has a fluent method that returns this, so a row can be
 * built in one chain, plus a bean getter and setter that write the same field. equals and hashCode
 * cover all six fields, and toString prints them one per line in declaration order.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

/**
 * One row of the audit PDF report.
 */
public class AuditDetail {
    @JsonProperty("action")
    private String action = null;

    /**
     * The Date is stored and returned by reference, not copied, so a caller that mutates the Date
     * it passed in or got back also changes this row.
     */
    @JsonProperty("date")
    private Date date = null;

    @JsonProperty("user")
    private String user = null;

    @JsonProperty("clientHost")
    private String clientHost = null;

    @JsonProperty("result")
    private String result = null;

    @JsonProperty("extraInformation")
    private String extraInformation = null;

    /**
     * This is the fluent form of setAction: it assigns the value and returns this, e.g. new
     * AuditDetail().action(a).user(u).date(d).
     */
    public AuditDetail action(String action) {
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

    public AuditDetail date(Date date) {
        this.date = date;
        return this;
    }

    @JsonProperty("date")
    @ApiModelProperty("")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public AuditDetail user(String user) {
        this.user = user;
        return this;
    }

    @JsonProperty("user")
    @ApiModelProperty("")
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public AuditDetail clientHost(String clientHost) {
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

    public AuditDetail result(String result) {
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

    public AuditDetail extraInformation(String extraInformation) {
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


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing with getClass() rather than instanceof means an instance of a subclass is
        // never equal to a plain AuditDetail.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuditDetail auditDetail = (AuditDetail) o;
        // Objects.equals treats two nulls as a match. date is compared through Date.equals, that
        // is, by its millisecond value.
        return Objects.equals(action, auditDetail.action) &&
               Objects.equals(date, auditDetail.date) &&
               Objects.equals(user, auditDetail.user) &&
               Objects.equals(clientHost, auditDetail.clientHost) &&
               Objects.equals(result, auditDetail.result) &&
               Objects.equals(extraInformation, auditDetail.extraInformation);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal rows give equal hashes; a null
        // field contributes 0.
        return Objects.hash(action, date, user, clientHost, result, extraInformation);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class AuditDetail {\n");

        sb.append("    action: ").append(toIndentedString(action)).append("\n");
        // Date.toString formats in the JVM's default time zone, so this text can differ between
        // hosts for the same instant.
        sb.append("    date: ").append(toIndentedString(date)).append("\n");
        sb.append("    user: ").append(toIndentedString(user)).append("\n");
        sb.append("    clientHost: ").append(toIndentedString(clientHost)).append("\n");
        sb.append("    result: ").append(toIndentedString(result)).append("\n");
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
        // Only embedded line breaks change: each one gains four spaces, so a nested value stays
        // lined up under its label.
        return o.toString().replace("\n", "\n    ");
    }
}
