/*
 * Wraps the portal's profile JSON in the base object's properties and keeps two flags given by the
 * caller. A TokenException while reading the JSON is logged as a warning, not thrown, so a profile
 * object is still built.
 */
package com.welvitro.ready.slm.tokens;

import com.welvitro.ready.slm.exceptions.TokenException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logged-in user as the licence portal describes them (JSON), with what their auth token
 * allows.
 */
public class UserProfile extends JsonBasedObject {

    private static final Logger log = LoggerFactory.getLogger(UserProfile.class);
    private static final String USER_NAME_KEY = "userName";

    private final boolean resetPasswordAllowed;
    private final boolean temporary;

    public UserProfile(String json, boolean resetPasswordAllowed, boolean temporary) {
        this.resetPasswordAllowed = resetPasswordAllowed;
        this.temporary = temporary;
        // The flags are assigned before parsing, so they hold even when the JSON cannot be read.
        try {
            setProperties(json);
        } catch (TokenException e) {
            log.warn("Unable to read the user profile: {}", e.getMessage());
        }
    }

    public String getUserName() {
        // An empty string is passed as the default for the userName lookup.
        return getString(USER_NAME_KEY, "");
    }

    public boolean isResetPasswordAllowed() {
        return resetPasswordAllowed;
    }

    public boolean isTemporary() {
        return temporary;
    }
}
