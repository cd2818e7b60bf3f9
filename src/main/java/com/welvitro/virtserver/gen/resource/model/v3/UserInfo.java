/*
 * Holds the six fields of a user record (login, password, first and last name, email and an admin
 * flag) as a Jackson-mapped bean. Each field has a getter, a setter and a fluent method that
 * returns this, so calls can be chained. Every field starts null and there is no separate set
 * marker, so an unset field cannot be told apart from one set to null. equals and hashCode compare
 * all six fields, and toString lists them one per line through toIndentedString.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A user as an administrator adds or edits it.
 */
public class UserInfo {
    @JsonProperty("login")
    private String login = null;

    @JsonProperty("password")
    private String password = null;

    @JsonProperty("firstName")
    private String firstName = null;

    @JsonProperty("lastName")
    private String lastName = null;

    @JsonProperty("email")
    private String email = null;

    @JsonProperty("isAdmin")
    private Boolean isAdmin = null;

    /**
     * Fluent setter: it assigns the field and returns this, so a caller can chain calls, as in new
     * UserInfo().login(a).email(b).isAdmin(true).
     */
    public UserInfo login(String login) {
        this.login = login;
        return this;
    }

    @JsonProperty("login")
    @ApiModelProperty("")
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public UserInfo password(String password) {
        this.password = password;
        return this;
    }

    @JsonProperty("password")
    @ApiModelProperty("")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserInfo firstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    @JsonProperty("firstName")
    @ApiModelProperty("")
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public UserInfo lastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    @JsonProperty("lastName")
    @ApiModelProperty("")
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public UserInfo email(String email) {
        this.email = email;
        return this;
    }

    @JsonProperty("email")
    @ApiModelProperty("")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Takes the Boolean wrapper, so null stays a valid third state besides true and false.
     */
    public UserInfo isAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
        return this;
    }

    /**
     * The explicit name binds the isIsAdmin getter to the JSON key isAdmin, matching the field's
     * annotation.
     */
    @JsonProperty("isAdmin")
    @ApiModelProperty("")
    public Boolean isIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }


    /**
     * Two instances are equal only if they have exactly the same class and every field matches
     * under Objects.equals, where two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserInfo userInfo = (UserInfo) o;
        return Objects.equals(login, userInfo.login) &&
               Objects.equals(password, userInfo.password) &&
               Objects.equals(firstName, userInfo.firstName) &&
               Objects.equals(lastName, userInfo.lastName) &&
               Objects.equals(email, userInfo.email) &&
               Objects.equals(isAdmin, userInfo.isAdmin);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects share a hash code.
        return Objects.hash(login, password, firstName, lastName, email, isAdmin);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class UserInfo {\n");

        sb.append("    login: ").append(toIndentedString(login)).append("\n");
        sb.append("    password: ").append(toIndentedString(password)).append("\n");
        sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
        sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    isAdmin: ").append(toIndentedString(isAdmin)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value becomes the text null rather than throwing. Otherwise each newline gets
        // four spaces after it, so "a\nb" becomes "a\n    b" and nested lines line up under the
        // field label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
