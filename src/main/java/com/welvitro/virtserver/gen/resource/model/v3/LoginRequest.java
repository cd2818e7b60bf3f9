/*
 * Carries a login name and password from JSON under the names login and password, with fluent
 * methods that return this for chaining and plain getters and setters.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Body of a login.
 */
public class LoginRequest {
    @JsonProperty("login")
    private String login = null;

    @JsonProperty("password")
    private String password = null;

    /**
     * Chains as new LoginRequest().login(l).password(p).
     */
    public LoginRequest login(String login) {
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

    public LoginRequest password(String password) {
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
     * Two requests are equal only when both are exactly LoginRequest and their login and password
     * both match, nulls included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginRequest loginRequest = (LoginRequest) o;
        return Objects.equals(login, loginRequest.login) &&
               Objects.equals(password, loginRequest.password);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For login "a" and a null password the hash is 31 *
        // (31 + 97) + 0 = 3968.
        return Objects.hash(login, password);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class LoginRequest {\n");

        sb.append("    login: ").append(toIndentedString(login)).append("\n");
        sb.append("    password: ").append(toIndentedString(password)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as null, so the text form never throws on an empty request.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
