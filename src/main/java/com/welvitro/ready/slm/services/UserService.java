/*
 * Contract for reading the user profile and for changing or resetting the password, each on behalf
 * of the AuthToken passed in.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.exceptions.InvalidUserProfileException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.UserProfile;

import java.io.IOException;

public interface UserService extends Service {
    UserProfile getUserInfo(AuthToken authTokenString) throws IOException, InvalidUserProfileException;

    void changePassword(AuthToken authTokenString, String oldPassword, String newPassword) throws IOException, TokenException;

    void resetPassword(AuthToken authTokenString) throws IOException, TokenException;
}
