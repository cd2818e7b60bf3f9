package com.welvitro.analytics.api;

/**
 * Who the user of the program is for analytics: the e-mail of their licence, empty without one.
 */
public class UserIdentificationInformation {
    private final String email;

    public UserIdentificationInformation(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
