package com.welvitro.ready.license.ui.beans;

/**
 * The customer details the user entered for licence activation (empty strings when not entered).
 */
public class UserData {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String company;

    public UserData(String email, String firstName, String lastName, String company) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompany() {
        return company;
    }
}
