/*
 * Bad-request failure, caught by any InvalidAccessTokenException handler.
 */
package com.welvitro.virtserver.security.exceptions;

public class BadRequestException extends InvalidAccessTokenException{

    public BadRequestException(String message) {
        super(message);
    }
}
