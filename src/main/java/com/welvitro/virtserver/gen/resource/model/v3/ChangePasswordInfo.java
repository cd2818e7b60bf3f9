/*
 * Holds the old and new password of a change request under the JSON names oldPassword and
 * newPassword; fluent methods return the object for chaining, and equals, hashCode and toString
 * cover both fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Body of a password change by the logged-in user.
 */
public class ChangePasswordInfo {
    @JsonProperty("oldPassword")
    private String oldPassword = null;

    @JsonProperty("newPassword")
    private String newPassword = null;

    /**
     * Returns this so a body can be built in one expression, as new
     * ChangePasswordInfo().oldPassword(a).newPassword(b).
     */
    public ChangePasswordInfo oldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    @JsonProperty("oldPassword")
    @ApiModelProperty("")
    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public ChangePasswordInfo newPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    @JsonProperty("newPassword")
    @ApiModelProperty("")
    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }


    /**
     * Equal only to another object of exactly this class whose two fields match; two nulls count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChangePasswordInfo changePasswordInfo = (ChangePasswordInfo) o;
        return Objects.equals(oldPassword, changePasswordInfo.oldPassword) &&
               Objects.equals(newPassword, changePasswordInfo.newPassword);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals uses. With both fields null the hash is 961,
        // from 31 * (31 * 1 + 0) + 0.
        return Objects.hash(oldPassword, newPassword);
    }


    /**
     * Writes each field on its own line between the class header and a closing brace; a null field
     * prints as null.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class ChangePasswordInfo {\n");

        sb.append("    oldPassword: ").append(toIndentedString(oldPassword)).append("\n");
        sb.append("    newPassword: ").append(toIndentedString(newPassword)).append("\n");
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
