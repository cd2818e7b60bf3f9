/*
 * Client for the license server's seat endpoints. acquire locks a seat for a product and machine
 * fingerprint, refresh pings with the held license token and idle interval to get a new token,
 * release posts the token to the unlock endpoint, and getLicenseStatusInformation reads a
 * product's status. Each call builds an Apache HttpClient request, attaches the auth token through
 * the inherited BaseService helpers, sends it with sendRequest and switches on the status code. A
 * 200 body becomes a LicenseToken or LicenseStatusInformation, known refusal codes map to specific
 * exceptions and 502 maps to IOException. Unlisted codes are logged, then end in a fallback
 * exception or, for status, a default object.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.slm.SlmProduct;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.slm.exceptions.LockFailedException;
import com.welvitro.ready.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.slm.exceptions.RefreshLicenseTokenException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.FingerprintToken;
import com.welvitro.ready.slm.tokens.IdleCounter;
import com.welvitro.ready.slm.tokens.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.LicenseToken;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class DefaultLicenseTokenService extends BaseService implements LicenseTokenService {
    /**
     * Codes checked by acquire. The _REFRESH constants below hold the same 403 and 404 values,
     * named for the different meanings refresh gives them.
     */
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_METHOD_NOT_ALLOWED = 405;
    private static final int HTTP_BAD_REQUEST = 400;
    private static final int HTTP_FORBIDDEN_REFRESH = 403;
    private static final int HTTP_NOT_FOUND_REFRESH = 404;
    private static final int HTTP_CONFLICT = 409;
    private static final int HTTP_GONE = 410;
    private static final int HTTP_NOT_ACCEPTABLE = 406;
    /**
     * Read once when the class is initialized, unlike the other endpoints, which are built per
     * call from a product id or fingerprint.
     */
    private static final String UNLOCK_LICENSE_URL = SlmUrls.getUnlockLicenseEndpoint();

    public DefaultLicenseTokenService() {
        super(DefaultLicenseTokenService.class);
    }

    /**
     * The parameter is the AuthToken object, not a string. The response body becomes the token
     * text, and only the auth token's temporary flag is carried over.
     */
    private LicenseToken buildLicenseToken(ServiceResponse response, AuthToken authTokenString) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
        String licenseString = response.getResponseBody();
        return new LicenseToken(licenseString, authTokenString.isTemporary());
    }

    private LicenseStatusInformation buildLicenseStatusInformation(ServiceResponse response) {
        String licenseStatusInformationString = response.getResponseBody();
        return new LicenseStatusInformation(licenseStatusInformationString);
    }

    /**
     * Shared by release and refresh, which both send the current license token's text as the
     * request body.
     */
    private void setRequestLicenseToken(HttpEntityEnclosingRequest httpEntityEnclosingRequest, LicenseToken licenseToken) {
        setRequestBody(httpEntityEnclosingRequest, licenseToken.toString(), false);
    }

    @Override
    public LicenseToken acquire(int productId, AuthToken authToken, FingerprintToken fingerprintToken) throws CorruptedTokenVerifierException, InvalidAuthTokenException, InvalidLicenseTokenException,
            ExpiredLicenseTokenException, LockFailedException, NoLicenseFoundException, LicenseExpiredException, IOException {
        // The product id and fingerprint query parameters are encoded in the URL. This POST
        // carries no body, only what the setRequest helpers add.
        String uri = SlmUrls.getLockLicenseEndpoint(productId, fingerprintToken.getQueryParameters());
        HttpPost httpPost = new HttpPost(uri);
        setRequestAuthorization(httpPost, authToken);
        // Both acquire and refresh call setRequestNowDate before sending, and in both a 406 reply
        // is reported as a clock change on the machine.
        setRequestNowDate(httpPost);
        ServiceResponse response = sendRequest(httpPost);
        // Only 200 returns a token. For example, a 403 ends in LockFailedException and a 404 in
        // NoLicenseFoundException, while a 500 falls to default, logging the body first.
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return buildLicenseToken(response, authToken);
            case HttpStatus.SC_UNAUTHORIZED:
                throw new InvalidAuthTokenException("Authentication token is invalid or expired.");
            case HTTP_FORBIDDEN:
                throw new LockFailedException("Your license seat is in use on another machine.");
            case HTTP_NOT_FOUND:
                throw new NoLicenseFoundException("You have no license or all the available license seats are in use.");
            case HTTP_METHOD_NOT_ALLOWED:
                // A 405 uses LicenseExpiredException, whereas 406 below uses
                // ExpiredLicenseTokenException, so callers must catch the two types separately.
                throw new LicenseExpiredException("The license has expired.\n" +
                        "Please contact the SmartBear Support Team or your Sales Representative for an update.");
            case HTTP_NOT_ACCEPTABLE:
                throw new ExpiredLicenseTokenException("The license subsystem has detected significant time change on your machine. Please correct time on your machine.");
            case HttpStatus.SC_BAD_GATEWAY:
                // A 502 becomes a plain IOException, so it joins the caller's network-failure
                // handling rather than a license error.
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            default:
                logApiError(response.getResponseBody());
                throw new LockFailedException("An unexpected server error occurred.");
        }
    }

    @Override
    public void release(LicenseToken licenseToken, AuthToken authToken) throws IOException {
        // The returned ServiceResponse is discarded, so no status code becomes an exception here.
        // Only what sendRequest itself throws reaches the caller.
        HttpPost post = new HttpPost(UNLOCK_LICENSE_URL);
        setRequestAuthorization(post, authToken);
        setRequestLicenseToken(post, licenseToken);
        sendRequest(post);
    }

    @Override
    public LicenseToken refresh(LicenseToken licenseToken, AuthToken authToken, FingerprintToken fingerprintToken,
            IdleCounter idleCounter) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException,
            LockNotFoundException, LicenseLockRevokedException, LicenseAssignmentRevokedException, RefreshLicenseTokenException, IOException {
        // The idle counter's interval sits beside the fingerprint parameters in the ping URL, and
        // the held token goes in the body. The 200 reply is a new LicenseToken that the caller
        // uses next.
        String uri = SlmUrls.getPingLicenseEndpoint(fingerprintToken.getQueryParameters(), idleCounter.getIdleInterval());
        HttpPost httpPost = new HttpPost(uri);
        setRequestAuthorization(httpPost, authToken);
        setRequestNowDate(httpPost);
        setRequestLicenseToken(httpPost, licenseToken);
        ServiceResponse response = sendRequest(httpPost);
        // The codes mean something different from acquire: 400 is a rejected token, 403 expiry and
        // 404 a missing lock, while 409 and 410 report the session being interrupted or the
        // assignment revoked.
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return buildLicenseToken(response, authToken);
            case HTTP_BAD_REQUEST:
                throw new InvalidLicenseTokenException("The License Server has rejected your request.");
            case HTTP_FORBIDDEN_REFRESH:
                throw new ExpiredLicenseTokenException("Your license has expired.");
            case HTTP_NOT_FOUND_REFRESH:
                throw new LockNotFoundException("The license lock file was not found.");
            case HTTP_NOT_ACCEPTABLE:
                throw new ExpiredLicenseTokenException("The license subsystem has detected significant time change on your machine. Please correct time on your machine.");
            case HTTP_CONFLICT:
                throw new LicenseLockRevokedException("License administrator has interrupted your license session to free the license seat.");
            case HTTP_GONE:
                throw new LicenseAssignmentRevokedException("License administrator has revoked your license.");
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            default:
                logApiError(response.getResponseBody());
                throw new RefreshLicenseTokenException("An unexpected server error occurred.");
        }
    }

    @Override
    public LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authToken) throws IOException {
        // The version comes from the global LicenseManagerServiceFactory instance, so this call
        // depends on that factory already holding product info.
        String uri = SlmUrls.getLicenseStatusEndpoint(productId, LicenseManagerServiceFactory.getInstance().getProductInfo().getVersion());
        HttpGet httpGet = new HttpGet(uri);
        setRequestAuthorization(httpGet, authToken);
        ServiceResponse response = sendRequest(httpGet);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return buildLicenseStatusInformation(response);
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Unable to connect to the SmartBear license servers.\n" +
                        "Please check your local network connection, Web connection and proxy settings.\n");
            // Unlike the other calls, unexpected codes do not throw. The body is logged and a
            // LicenseStatusInformation built from SlmProduct.getById(productId) is returned, so
            // only 502 and I/O failures propagate.
            default:
                logApiError(response.getResponseBody());
                return new LicenseStatusInformation(SlmProduct.getById(productId));
        }
    }
}
