/*
 * Holds four nullable strings, userName, authString, newPassword and confirmPassword, bound by
 * Jackson to JSON keys of the same names. The class checks neither that newPassword and
 * confirmPassword match nor that any field is present; a property left out of the JSON simply
 * stays null. equals, hashCode and toString each use all four fields in declaration order, and
 * each field has both a fluent method returning this and a bean setter.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Body of the password calls: the user, its current credentials and the new password twice.
 */
public class Credentials {
    @JsonProperty("userName")
    private String userName = null;

    @JsonProperty("authString")
    private String authString = null;

    @JsonProperty("newPassword")
    private String newPassword = null;

    @JsonProperty("confirmPassword")
    private String confirmPassword = null;

    public Credentials userName(String userName) {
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

    public Credentials authString(String authString) {
        this.authString = authString;
        return this;
    }

    @JsonProperty("authString")
    @ApiModelProperty("")
    public String getAuthString() {
        return authString;
    }

    public void setAuthString(String authString) {
        this.authString = authString;
    }

    public Credentials newPassword(String newPassword) {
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

    public Credentials confirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
        return this;
    }

    @JsonProperty("confirmPassword")
    @ApiModelProperty("")
    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass() check, a subclass instance never equals a Credentials, even
        // when it holds the same four values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Credentials credentials = (Credentials) o;
        // Two bodies are equal only if all four strings match exactly, case included; a null
        // matches only another null.
        return Objects.equals(userName, credentials.userName) &&
               Objects.equals(authString, credentials.authString) &&
               Objects.equals(newPassword, credentials.newPassword) &&
               Objects.equals(confirmPassword, credentials.confirmPassword);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares. With all four fields null the result
        // is 923521, which is 31 to the fourth power, since each null adds 0 after multiplying by
        // 31.
        return Objects.hash(userName, authString, newPassword, confirmPassword);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class Credentials {\n");

        // Each value passes through toIndentedString, so a null field prints as the text null
        // instead of failing.
        sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
        sb.append("    authString: ").append(toIndentedString(authString)).append("\n");
        sb.append("    newPassword: ").append(toIndentedString(newPassword)).append("\n");
        sb.append("    confirmPassword: ").append(toIndentedString(confirmPassword)).append("\n");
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
        // For example, a value holding x, a line break and y prints with y preceded by four
        // spaces.
        return o.toString().replace("\n", "\n    ");
    }
}
