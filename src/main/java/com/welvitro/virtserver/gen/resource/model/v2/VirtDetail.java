/*
 * Describes one deployed Virt with six nullable properties: virtName, port, modifiedBy,
 * lastUpdated, status and path, each bound by Jackson to the JSON key of the same name. Each
 * property has a fluent method returning this plus a bean getter and setter, and the two forms
 * write the same field. equals and hashCode cover all six fields, and toString lists them one per
 * line.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

/**
 * One row of the summary PDF report: a deployed Virt and its state.
 */
public class VirtDetail {
    @JsonProperty("virtName")
    private String virtName = null;

    /**
     * port is a boxed Integer, so it may be null, and no range such as 1 to 65535 is enforced in
     * this class.
     */
    @JsonProperty("port")
    private Integer port = null;

    @JsonProperty("modifiedBy")
    private String modifiedBy = null;

    /**
     * lastUpdated is held by reference, so mutating the Date passed to lastUpdated(...) or
     * returned by getLastUpdated() changes this object. Date.equals compares it by millisecond
     * value.
     */
    @JsonProperty("lastUpdated")
    private Date lastUpdated = null;

    /**
     * status is free text; this class enforces no set of allowed values.
     */
    @JsonProperty("status")
    private String status = null;

    @JsonProperty("path")
    private String path = null;

    public VirtDetail virtName(String virtName) {
        this.virtName = virtName;
        return this;
    }

    @JsonProperty("virtName")
    @ApiModelProperty("")
    public String getVirtName() {
        return virtName;
    }

    public void setVirtName(String virtName) {
        this.virtName = virtName;
    }

    public VirtDetail port(Integer port) {
        this.port = port;
        return this;
    }

    @JsonProperty("port")
    @ApiModelProperty("")
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public VirtDetail modifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
        return this;
    }

    @JsonProperty("modifiedBy")
    @ApiModelProperty("")
    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public VirtDetail lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
        return this;
    }

    @JsonProperty("lastUpdated")
    @ApiModelProperty("")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public VirtDetail status(String status) {
        this.status = status;
        return this;
    }

    @JsonProperty("status")
    @ApiModelProperty("")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public VirtDetail path(String path) {
        this.path = path;
        return this;
    }

    @JsonProperty("path")
    @ApiModelProperty("")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass() instead of instanceof means a subclass instance never equals a
        // VirtDetail with the same values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VirtDetail virtDetail = (VirtDetail) o;
        // Every field must match for equality; for example, two rows differing only in port, 8080
        // versus 8081, are unequal.
        return Objects.equals(virtName, virtDetail.virtName) &&
               Objects.equals(port, virtDetail.port) &&
               Objects.equals(modifiedBy, virtDetail.modifiedBy) &&
               Objects.equals(lastUpdated, virtDetail.lastUpdated) &&
               Objects.equals(status, virtDetail.status) &&
               Objects.equals(path, virtDetail.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the equals and hashCode
        // contract; a null field counts as 0.
        return Objects.hash(virtName, port, modifiedBy, lastUpdated, status, path);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class VirtDetail {\n");

        sb.append("    virtName: ").append(toIndentedString(virtName)).append("\n");
        sb.append("    port: ").append(toIndentedString(port)).append("\n");
        sb.append("    modifiedBy: ").append(toIndentedString(modifiedBy)).append("\n");
        // Date.toString uses the JVM's default time zone, so the same instant can print
        // differently on another host.
        sb.append("    lastUpdated: ").append(toIndentedString(lastUpdated)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    path: ").append(toIndentedString(path)).append("\n");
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
        // Only embedded line breaks change, so a single-line value such as a port of 8080 prints
        // unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
