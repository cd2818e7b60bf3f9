package com.welvitro.virtserver.security.utils;

/**
 * Login and password taken from a Basic authorization header.
 */
public class BasicCredentials {
    private final String login;
    private final String password;

    public BasicCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
