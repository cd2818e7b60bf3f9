/*
 * Wraps one deployment id so it can be sent or read as a JSON object with a single id property;
 * equals, hashCode and toString all go by that id.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Refers to a deployment by its id.
 */
public class DeploymentReference {
    /**
     * Boxed, so a missing id reads as null rather than 0.
     */
    @JsonProperty("id")
    private Integer id = null;

    public DeploymentReference id(Integer id) {
        this.id = id;
        return this;
    }

    @JsonProperty("id")
    @ApiModelProperty("")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * Compares by value through Objects.equals, so two references holding id 1000 are equal even
     * when their Integer objects differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeploymentReference deploymentReference = (DeploymentReference) o;
        return Objects.equals(id, deploymentReference.id);
    }

    @Override
    public int hashCode() {
        // With a null id the hash is 31, from 31 * 1 + 0.
        return Objects.hash(id);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class DeploymentReference {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
