package com.eviware.soapui.impl.AuthRepository;

/**
 * Something that names the auth profile it uses.
 */
public interface AuthProfileHolder {
    String getAuthProfile();

    void setAuthProfile(String authProfile);

    void release();
}
