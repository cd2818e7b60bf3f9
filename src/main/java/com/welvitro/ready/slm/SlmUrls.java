/*
 * Builds the licence server's URLs from a base address read from the system property on every
 * call, so a changed setting takes effect on the next URL built. Single values passed in, such as
 * ids, codes, user agents and versions, are URL-encoded as UTF-8, while the prebuilt query strings
 * given to the lock and ping endpoints are appended as they are. Host and port are derived from
 * the same base address.
 */
package com.welvitro.ready.slm;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Endpoints of the SLM licence server. Its address is a setting (system property "slm.api.url",
 * portal "slm.portal.url"), pointing at this machine unless set.
 */
public final class SlmUrls {

    public static final String API_URL_PROPERTY = "slm.api.url";
    public static final String PORTAL_URL_PROPERTY = "slm.portal.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8099";

    private SlmUrls() {
    }

    /**
     * There is no caching, so each getter reads the property again.
     */
    private static String api() {
        return System.getProperty(API_URL_PROPERTY, DEFAULT_URL);
    }

    /**
     * A null value becomes an empty string; for example "a b&c" encodes to "a+b%26c".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    public static String getApiHostName() {
        // URI.create throws IllegalArgumentException for a malformed setting, and getHost gives
        // null for a value without a scheme or host.
        return URI.create(api()).getHost();
    }

    public static int getApiPort() {
        URI uri = URI.create(api());
        return uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    }

    public static String getPortalEndpoint() {
        // The portal falls back to the API base when its own property is unset.
        return System.getProperty(PORTAL_URL_PROPERTY, api());
    }

    public static String getAuthEndpoint() {
        return api() + "/auth";
    }

    public static String getCheckAuthTokenEndpoint() {
        return api() + "/auth/check";
    }

    public static String getGetUserProfileEndpoint() {
        return api() + "/user/profile";
    }

    public static String getChangePasswordEndpoint() {
        return api() + "/user/password";
    }

    public static String getResetPasswordEndpoint() {
        return api() + "/user/password/reset";
    }

    public static String getStartDownloadIdTrialEndpoint(String downloadId, String userAgent) {
        return api() + "/trials/" + encode(downloadId) + "?userAgent=" + encode(userAgent);
    }

    public static String getActivateTrialLicenseEndpoint(int productId, String activationCode) {
        return api() + "/products/" + productId + "/activate?code=" + encode(activationCode);
    }

    /**
     * The caller must pass the query already encoded, because it is appended unchanged.
     */
    public static String getLockLicenseEndpoint(int productId, String query) {
        return api() + "/products/" + productId + "/lock?" + query;
    }

    /**
     * The idle interval is appended as one more parameter after the caller's query.
     */
    public static String getPingLicenseEndpoint(String query, long idleInterval) {
        return api() + "/lock/ping?" + query + "&idleInterval=" + idleInterval;
    }

    public static String getUnlockLicenseEndpoint() {
        return api() + "/lock/unlock";
    }

    public static String getLicenseStatusEndpoint(int productId, String version) {
        return api() + "/products/" + productId + "/status?version=" + encode(version);
    }
}
