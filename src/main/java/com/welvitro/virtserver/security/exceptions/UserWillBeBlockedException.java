/*
 * Failure for a user who is about to be blocked; it is an InvalidAccessTokenException subtype.
 */
package com.welvitro.virtserver.security.exceptions;

public class UserWillBeBlockedException extends InvalidAccessTokenException {
    public UserWillBeBlockedException(String message) {
        super(message);
    }
}
