/*
 * Holds one user's login, names, email, role names and source as a mutable bean that can be
 * serialized, with a getter and setter for each field.
 */
package com.welvitro.virtserver.resources.v3.response;

import com.welvitro.virtserver.db.users.UserSource;

import java.io.Serializable;
import java.util.List;

public class UserInformation implements Serializable {
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * the accessors.
     */
    String login;
    String firstName;
    String lastName;
    String email;
    /**
     * Java serialization of this object succeeds only if this list and the UserSource value are
     * serializable too.
     */
    List<String> roles;
    UserSource userSource;

    public UserInformation(String login){
        this.login = login;
    }
    /**
     * Delegates with a null login, so every field starts null until a setter runs.
     */
    public UserInformation(){
        this(null);
    }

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

    public List<String> getRoles() {
        return roles;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getRoles.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public UserSource getUserSource() {
        return userSource;
    }

    public void setUserSource(UserSource userSource) {
        this.userSource = userSource;
    }
}
