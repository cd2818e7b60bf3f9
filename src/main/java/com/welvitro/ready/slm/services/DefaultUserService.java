/*
 * Reads and changes the signed-in user's account on the license server. Every call attaches the
 * auth token, sends one request and treats only 200 as success. Any other status is logged and
 * becomes InvalidUserProfileException or TokenException, with no separate 502 case. getUserInfo
 * combines the response body with flags from the auth token into a UserProfile. The two password
 * calls use PUT requests, and changePassword sends the old and new passwords as a JSON body.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.InvalidUserProfileException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.UserProfile;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;

public class DefaultUserService extends BaseService implements UserService {
    /**
     * Filled through escapeJson, so a quote or backslash in either password cannot end its JSON
     * string early.
     */
    private static final String PASSWORD_CHANGE_BODY_FORMAT = "{\"oldPassword\" : \"%s\", \"newPassword\" : \"%s\"}";

    public DefaultUserService() {
        super(DefaultUserService.class);
    }

    // Escapes backslashes and quotes so the value stays a single JSON string literal
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Same escaping as the login service: backslashes are doubled before quotes gain theirs,
        // so p\"w (a backslash then a quote) becomes p\\\"w.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The reset-password and temporary flags come from the auth token, not from the response body.
     */
    private UserProfile buildUserProfile(ServiceResponse response, AuthToken authTokenString) {
        String userProfileString = response.getResponseBody();
        return new UserProfile(userProfileString, authTokenString.isResetPasswordAllowed(), authTokenString.isTemporary());
    }


    @Override
    public UserProfile getUserInfo(AuthToken authToken) throws IOException, InvalidUserProfileException {
        HttpGet httpGet = new HttpGet(SlmUrls.getGetUserProfileEndpoint());
        setRequestAuthorization(httpGet, authToken);
        ServiceResponse response = sendRequest(httpGet);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return buildUserProfile(response, authToken);
            default:
                logApiError(response.getResponseBody());
                throw new InvalidUserProfileException("An unexpected server error occurred.");
        }
    }

    @Override
    public void changePassword(AuthToken authToken, String oldPassword, String newPassword) throws IOException, TokenException {
        HttpPut httpPut = new HttpPut(SlmUrls.getChangePasswordEndpoint());
        setRequestAuthorization(httpPut, authToken);
        setRequestBody(httpPut, String.format(PASSWORD_CHANGE_BODY_FORMAT, escapeJson(oldPassword), escapeJson(newPassword)), true);
        ServiceResponse response = sendRequest(httpPut);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return;
            default:
                logApiError(response.getResponseBody());
                throw new TokenException("Unable to change the password.");
        }
    }

    @Override
    public void resetPassword(AuthToken authToken) throws IOException, TokenException {
        // No body is sent; the request identifies the account only through the auth token.
        HttpPut httpPut = new HttpPut(SlmUrls.getResetPasswordEndpoint());
        setRequestAuthorization(httpPut, authToken);
        ServiceResponse response = sendRequest(httpPut);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return;
            default:
                logApiError(response.getResponseBody());
                throw new TokenException("Unable to reset the password.");
        }
    }
}
