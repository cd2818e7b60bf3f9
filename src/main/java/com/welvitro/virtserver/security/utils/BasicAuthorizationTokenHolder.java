/*
 * Turns a Basic authorization header value into the password part of its decoded credentials. This
 * is the value used for validation.
 */
package com.welvitro.virtserver.security.utils;

public class BasicAuthorizationTokenHolder implements AuthInformationHolder {
    private final String base64String;

    public BasicAuthorizationTokenHolder(String base64String) {
        this.base64String = base64String;
    }

    /**
     * Takes everything after the first colon, so "user:pa:ss" yields "pa:ss".
     */
    private String definePassword(String decodedAuthString) {
        if (decodedAuthString != null) {
            int delimiterIndex = decodedAuthString.indexOf(BasicAuthorizationTools.COLON_STRING);
            if (delimiterIndex > -1) {
                return decodedAuthString.substring(delimiterIndex + 1);
            }
        }
        // With no colon the whole decoded string is returned as the token, and null stays null.
        return decodedAuthString;
    }


    @Override
    public String getTokenForValidation() {
        String decodedString = BasicAuthorizationTools.decryptToken(base64String);
        return definePassword(decodedString);
    }
}
