/*
 * Static helpers for HTTP Basic authorization values. They detect the scheme prefix, strip it and
 * Base64-decode the rest, and split the decoded text into login and password.
 */
package com.welvitro.virtserver.security.utils;

import com.eviware.soapui.support.StringUtils;

import org.apache.commons.codec.binary.Base64;

public class BasicAuthorizationTools {
    public static final String BASIC_PREFIX = "Basic ";
    public static final String COLON_STRING = ":";

    /**
     * The prefix match ignores case, so "basic ..." is accepted. Null, empty, or values shorter
     * than "Basic " are rejected.
     */
    public static boolean isBasicToken(String token) {
        if (!StringUtils.isNullOrEmpty(token)) {
            if (token.length() < BASIC_PREFIX.length()) {
                return false;
            }
            String tokenPrefix = token.substring(0, BASIC_PREFIX.length());
            return tokenPrefix.equalsIgnoreCase(BASIC_PREFIX);
        }

        return false;
    }

    /**
     * Assumes the first six characters are the prefix and drops them unchecked; callers should
     * test with isBasicToken first. The bytes become a String in the platform default charset.
     */
    public static String decryptToken(String token) {
        String encryptedContent = token.substring(BASIC_PREFIX.length());
        byte[] buffer = Base64.decodeBase64(encryptedContent.getBytes());
        return new String(buffer);
    }

    /**
     * Splits at the first colon, so a decoded "user:pa:ss" gives login "user" and password
     * "pa:ss". Returns null when the decoded text has no colon.
     */
    public static BasicCredentials getCredentials(String token) {
        String decryptedString = decryptToken(token);
        int delimiterIndex = decryptedString.indexOf(COLON_STRING);
        if (delimiterIndex < 0) {
            return null;
        }
        String login = decryptedString.substring(0, delimiterIndex);
        String password = decryptedString.substring(delimiterIndex + 1);

        return new BasicCredentials(login, password);
    }
}
