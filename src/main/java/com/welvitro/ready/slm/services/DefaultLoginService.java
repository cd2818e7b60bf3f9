/*
 * Authenticates against the license server and validates existing tokens. The no-argument login
 * first probes the portal host with a timeout, then runs the login dialog on the Swing event
 * thread, blocking the caller until it finishes, and wraps the token string it produced. The
 * credential login posts email and password as a JSON body and turns the response body into an
 * AuthToken. check sends an existing token to the check endpoint and returns normally only on 200.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.ui.LoginDialog;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

public class DefaultLoginService extends BaseService implements LoginService {
    /**
     * Both %s slots are filled with escapeJson output, so the text stays one JSON object even when
     * a value contains quotes.
     */
    private static final String LOGIN_BODY_FORMAT = "{\"email\" : \"%s\", \"password\" : \"%s\"}";

    public DefaultLoginService() {
        super(DefaultLoginService.class);
    }

    // Escapes backslashes and quotes so the value stays a single JSON string literal
    private static String escapeJson(String value) {
        // A null input stays null, and String.format then writes the text null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash added for each quote. Example: a"b becomes a\"b, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public AuthToken login() throws IOException, TokenException {
        // Reachability is tested before the user is asked for anything.
        checkHostAvailable(SlmUrls.getPortalEndpoint(), SlmConsts.CHECK_CONNECTION_TIMEOUT_MS);
        LoginDialog.DialogRunner dialogRunner = new LoginDialog.DialogRunner();
        // Runs directly when already on the event thread, because invokeAndWait throws an Error if
        // called from it. Otherwise invokeAndWait blocks this thread until the dialog has
        // finished.
        if (SwingUtilities.isEventDispatchThread()) {
            dialogRunner.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(dialogRunner);
            } catch (Exception e) {
                // Failures from invokeAndWait, such as interruption or an exception inside the
                // dialog, are rethrown as IOException with the cause kept.
                throw new IOException(e.getMessage(), e);
            }
        }
        // The runner has finished by this point, so its token is final. Unlike the trial dialog,
        // there is no null or empty check before wrapping.
        return new AuthToken(dialogRunner.getAuthToken());
    }

    @Override
    public AuthToken login(String email, String password) throws IOException, TokenException, InvalidCredentialsException {
        HttpPost httpPost = new HttpPost(SlmUrls.getAuthEndpoint());
        setRequestBody(httpPost, String.format(LOGIN_BODY_FORMAT, escapeJson(email), escapeJson(password)), true);
        ServiceResponse response = sendRequest(httpPost);
        // Only 400 and 502 throw. 200 and any other code continue to build a token from the
        // response body, with unexpected codes logged first.
        switch (response.getStatusCode()) {
            case HttpStatus.SC_BAD_REQUEST:
                throw new InvalidCredentialsException("The email or password is incorrect.");
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            case HttpStatus.SC_OK:
                break;
            default:
                logApiError(response.getResponseBody());
                break;
        }
        String authToken = response.getResponseBody();
        return new AuthToken(authToken);
    }

    @Override
    public void check(AuthToken authToken) throws IOException, InvalidAuthTokenException {
        HttpPut httpPut = new HttpPut(SlmUrls.getCheckAuthTokenEndpoint());
        // The token travels as the PUT body rather than through setRequestAuthorization.
        setRequestBody(httpPut, authToken.toString(), true);
        ServiceResponse response = sendRequest(httpPut);
        String errorMessage;
        // 401, 403 and 404 each choose a message and reach the single throw after the switch. Only
        // 200 returns, and only 502 becomes IOException.
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return;
            case HttpStatus.SC_UNAUTHORIZED:
                errorMessage = "Auth token expired";
                break;
            case HttpStatus.SC_FORBIDDEN:
                errorMessage = "Auth token revoked";
                break;
            case HttpStatus.SC_NOT_FOUND:
                errorMessage = "Auth token does not exist";
                break;
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            default:
                logApiError(response.getResponseBody());
                errorMessage = "An unexpected server error occurred.";
                break;
        }
        throw new InvalidAuthTokenException(errorMessage);
    }
}
