/*
 * Supplies the secret string that an authenticator compares against.
 */
package com.welvitro.virtserver.security.utils;

public interface AuthInformationHolder {
    String getTokenForValidation();
}
