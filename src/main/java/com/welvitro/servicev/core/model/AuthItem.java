package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a login on the virt server.
 */
public class AuthItem {

    @JsonProperty("login")
    private final String login;

    @JsonProperty("password")
    private final String password;

    public AuthItem(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
