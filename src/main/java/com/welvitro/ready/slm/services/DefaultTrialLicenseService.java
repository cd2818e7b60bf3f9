/*
 * Starts trial licenses and activates licenses on the license server. startUiTrial probes the
 * portal, runs the start-trial dialog for a product on the Swing event thread, and returns null
 * when the dialog yields no token. startDownloadIdTrial posts a download id and user agent and
 * turns a 200 body into an AuthToken. activateLicense posts an activation code along with the
 * caller's auth token. Each HTTP call switches on the status code: known codes map to specific
 * exceptions, 502 to IOException, and anything else is logged before a generic failure.
 */
package com.welvitro.ready.slm.services;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmMessages;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.slm.exceptions.UnknownProductException;
import com.welvitro.ready.slm.exceptions.UserExistsException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.License;
import com.welvitro.ready.slm.ui.StartTrialDialog;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class DefaultTrialLicenseService extends BaseService implements TrialLicenseService {
    /**
     * 403 has two names because the two POST endpoints give it different meanings: a reused
     * installer for download ids, and an account that already holds a license for activation.
     */
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_METHOD_NOT_ALLOWED = 405;
    private static final int HTTP_FORBIDDEN_ACTIVATION = 403;

    public DefaultTrialLicenseService() {
        super(DefaultTrialLicenseService.class);
    }

    @Override
    @Nullable
    public AuthToken startUiTrial(int productId) throws IOException, TokenException {
        checkHostAvailable(SlmUrls.getPortalEndpoint(), SlmConsts.CHECK_CONNECTION_TIMEOUT_MS);
        StartTrialDialog.DialogRunner dialogRunner = new StartTrialDialog.DialogRunner(productId);
        // Same event-thread handling as the login dialog: a direct call when already on that
        // thread, invokeAndWait otherwise, so the token is read only after the dialog has
        // finished.
        if (SwingUtilities.isEventDispatchThread()) {
            dialogRunner.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(dialogRunner);
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        String authToken = dialogRunner.getAuthToken();
        // A null or empty token means no trial was started, and the caller gets null instead of an
        // exception.
        if (StringUtils.isNullOrEmpty(authToken)) {
            return null;
        }
        return new AuthToken(authToken);
    }

    @Override
    public AuthToken startDownloadIdTrial(String downloadId, String userAgent) throws LicenseActivatedAlreadyException, UnknownProductException,
            UserExistsException, UnableStartTrialException, IOException {
        // No authorization is attached; the download id and user agent in the URL are the only
        // identifying data sent.
        HttpPost httpPost = new HttpPost(SlmUrls.getStartDownloadIdTrialEndpoint(downloadId, userAgent));
        ServiceResponse response = sendRequest(httpPost);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                String authToken = response.getResponseBody();
                // A TokenException raised while wrapping the body is rethrown as
                // UnableStartTrialException with its cause, keeping the declared exceptions
                // trial-specific.
                try {
                    return new AuthToken(authToken);
                } catch (TokenException e) {
                    throw new UnableStartTrialException("Authentication token is invalid or expired.", e);
                }
            case HTTP_FORBIDDEN:
                throw new LicenseActivatedAlreadyException("You are using the installer that has already been used.\n" +
                        "Please get a new trial version on our website.");
            case HTTP_NOT_FOUND:
                throw new UnknownProductException(SlmMessages.ERROR_UNKNOWN_PRODUCT_CONTACT_SUPPORT);
            case HTTP_METHOD_NOT_ALLOWED:
                throw new UserExistsException("You are trying to start the trial for an existing user.");
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            default:
                logApiError(response.getResponseBody());
                throw new UnableStartTrialException("An unexpected server error occurred.");
        }
    }

    @Override
    public License activateLicense(int productId, String activationCode, AuthToken authToken) throws LicenseActivatedAlreadyException,
            LicenseActivationFailedException, IOException {
        HttpPost httpPost = new HttpPost(SlmUrls.getActivateTrialLicenseEndpoint(productId, activationCode));
        // Unlike startDownloadIdTrial, this request carries the caller's auth token.
        setRequestAuthorization(httpPost, authToken);
        ServiceResponse response = sendRequest(httpPost);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                response.getResponseBody();
                return null;
            case HTTP_FORBIDDEN_ACTIVATION:
                throw new LicenseActivatedAlreadyException("You specified the SmartBear account that already has a commercial or trial license. Please use another account.");
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            default:
                logApiError(response.getResponseBody());
                throw new LicenseActivationFailedException("An unexpected server error occurred.");
        }
    }
}
