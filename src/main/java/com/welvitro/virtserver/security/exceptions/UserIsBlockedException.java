/*
 * Blocked-user failure, caught by InvalidAccessTokenException handlers.
 */
package com.welvitro.virtserver.security.exceptions;

public class UserIsBlockedException extends InvalidAccessTokenException {
    public UserIsBlockedException(String message) {
        super(message);
    }
}
