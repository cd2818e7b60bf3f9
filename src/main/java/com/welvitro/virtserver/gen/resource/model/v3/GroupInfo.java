/*
 * Describes one group as JSON with four properties: its id, its name, a list of member names as
 * strings and a list of deployment ids as integers. The fluent methods and setters hold the lists
 * by reference, so a caller that changes a list after passing it in changes this group too.
 * Equality, hashing and the text form cover all four fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Objects;

/**
 * A user group: its id, its name, the logins of its members and the ids of its deployments.
 */
public class GroupInfo {
    @JsonProperty("id")
    private Integer id = null;

    @JsonProperty("name")
    private String name = null;

    /**
     * Null until set; to equals, an empty list and a null list are different values.
     */
    @JsonProperty("users")
    private List<String> users = null;

    @JsonProperty("deployments")
    private List<Integer> deployments = null;

    public GroupInfo id(Integer id) {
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

    public GroupInfo name(String name) {
        this.name = name;
        return this;
    }

    @JsonProperty("name")
    @ApiModelProperty("")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public GroupInfo users(List<String> users) {
        this.users = users;
        return this;
    }

    @JsonProperty("users")
    @ApiModelProperty("")
    @Valid

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public GroupInfo deployments(List<Integer> deployments) {
        this.deployments = deployments;
        return this;
    }

    @JsonProperty("deployments")
    @ApiModelProperty("")
    @Valid

    public List<Integer> getDeployments() {
        return deployments;
    }

    public void setDeployments(List<Integer> deployments) {
        this.deployments = deployments;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GroupInfo groupInfo = (GroupInfo) o;
        // List equality goes element by element in order, so users [a, b] and [b, a] make two
        // groups unequal.
        return Objects.equals(id, groupInfo.id) &&
               Objects.equals(name, groupInfo.name) &&
               Objects.equals(users, groupInfo.users) &&
               Objects.equals(deployments, groupInfo.deployments);
    }

    @Override
    public int hashCode() {
        // Hashes each list through its own hashCode, so changing a list after the group has been
        // put in a hash set changes the group's hash.
        return Objects.hash(id, name, users, deployments);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class GroupInfo {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    users: ").append(toIndentedString(users)).append("\n");
        sb.append("    deployments: ").append(toIndentedString(deployments)).append("\n");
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
