/*
 * Mutable bean with a no-argument constructor and a getter and setter for each field, the shape a
 * bean-style JSON mapper fills. Every field stays null until its setter runs.
 */
package com.welvitro.servicev.core.model;

/**
 * The logged-in user as the virt server describes it (/users/selfinformation).
 */
public class UserInformation {

    /**
     * No field is checked, so a null or empty login is kept exactly as given.
     */
    private String login;
    private String firstName;
    private String lastName;
    private String email;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
