/*
 * Returns the result of a login as JSON with the properties loginTicket and warning, both null
 * until set; fluent methods let the reply be built in one chain.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Answer to a login: the ticket to send with later calls, and a warning for the user when there is one.
 */
public class LoginResponse {
    @JsonProperty("loginTicket")
    private String loginTicket = null;

    @JsonProperty("warning")
    private String warning = null;

    /**
     * Returns this, so a reply can be built as new LoginResponse().loginTicket(t).warning(w).
     */
    public LoginResponse loginTicket(String loginTicket) {
        this.loginTicket = loginTicket;
        return this;
    }

    @JsonProperty("loginTicket")
    @ApiModelProperty("")
    public String getLoginTicket() {
        return loginTicket;
    }

    public void setLoginTicket(String loginTicket) {
        this.loginTicket = loginTicket;
    }

    public LoginResponse warning(String warning) {
        this.warning = warning;
        return this;
    }

    @JsonProperty("warning")
    @ApiModelProperty("")
    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }


    /**
     * Requires the exact class and a matching ticket and warning, so a response with a warning
     * never equals one without.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginResponse loginResponse = (LoginResponse) o;
        return Objects.equals(loginTicket, loginResponse.loginTicket) &&
               Objects.equals(warning, loginResponse.warning);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; with both fields null the hash is 961.
        return Objects.hash(loginTicket, warning);
    }


    /**
     * Produces a block that opens with class LoginResponse {, has one indented line per field and
     * ends with a closing brace.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class LoginResponse {\n");

        sb.append("    loginTicket: ").append(toIndentedString(loginTicket)).append("\n");
        sb.append("    warning: ").append(toIndentedString(warning)).append("\n");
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
        // Indents every line after the first by four spaces, so a multi-line warning stays inside
        // the block.
        return o.toString().replace("\n", "\n    ");
    }
}
