/*
 * Carries the four profile fields a user edits (first name, last name, email and password) as a
 * Jackson-mapped bean with a getter, a setter and a chaining method for each. Every field starts
 * null and has no separate set flag, so a null can mean either not sent or sent as null. equals,
 * hashCode and toString all cover the same four fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The profile fields users may change for themselves.
 */
public class UserProfileInformation {
    @JsonProperty("firstName")
    private String firstName = null;

    @JsonProperty("lastName")
    private String lastName = null;

    @JsonProperty("email")
    private String email = null;

    @JsonProperty("password")
    private String password = null;

    /**
     * Chaining form of setFirstName: it assigns the field and returns this, as in new
     * UserProfileInformation().firstName(a).lastName(b).
     */
    public UserProfileInformation firstName(String firstName) {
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

    public UserProfileInformation lastName(String lastName) {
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

    public UserProfileInformation email(String email) {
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

    public UserProfileInformation password(String password) {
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


    /**
     * Equality needs the exact same class, so a subclass instance never equals this one; after
     * that, all four fields must match under Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserProfileInformation userProfileInformation = (UserProfileInformation) o;
        return Objects.equals(firstName, userProfileInformation.firstName) &&
               Objects.equals(lastName, userProfileInformation.lastName) &&
               Objects.equals(email, userProfileInformation.email) &&
               Objects.equals(password, userProfileInformation.password);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal objects on one hash code.
        return Objects.hash(firstName, lastName, email, password);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class UserProfileInformation {\n");

        sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
        sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    password: ").append(toIndentedString(password)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as null. Other values have every newline followed by four spaces, so
        // a two-line value "x\ny" prints as "x\n    y" under its label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
