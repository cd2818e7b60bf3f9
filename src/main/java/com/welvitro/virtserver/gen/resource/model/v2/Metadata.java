package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Deployment metadata a client may change: the port and whether the Virt starts with the server.
 * A property left out of the JSON stays null, meaning "leave unchanged".
 */
public class Metadata {
    @JsonProperty("port")
    private Integer port = null;

    @JsonProperty("autoStart")
    private Boolean autoStart = null;

    public Metadata port(Integer port) {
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

    public Metadata autoStart(Boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    @JsonProperty("autoStart")
    @ApiModelProperty("")
    public Boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(Boolean autoStart) {
        this.autoStart = autoStart;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Metadata metadata = (Metadata) o;
        return Objects.equals(port, metadata.port) &&
               Objects.equals(autoStart, metadata.autoStart);
    }

    @Override
    public int hashCode() {
        return Objects.hash(port, autoStart);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class Metadata {\n");

        sb.append("    port: ").append(toIndentedString(port)).append("\n");
        sb.append("    autoStart: ").append(toIndentedString(autoStart)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}
