/*
 * Mutable holder for the customer details gathered during online activation. Every field starts as
 * an empty string, and every setter turns null into an empty string, so no getter ever returns
 * null.
 */
package com.welvitro.ready.license.ui.beans;

/**
 * The customer details the user enters for licence activation (empty strings when not entered).
 */
public class UserData {

    /**
     * The empty default means a field the user never touches still reads as "", the same value a
     * setter stores for null.
     */
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String title = "";
    private String company = "";
    private String address = "";
    private String phone = "";
    private String city = "";
    private String zipCode = "";
    private String country = "";
    private String state = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Because null is stored as "", the e-mail check in CompleteActivationStep sees a missing
        // address as empty and never meets a null.
        this.email = email == null ? "" : email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company == null ? "" : company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode == null ? "" : zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country == null ? "" : country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state == null ? "" : state;
    }
}
