/*
 * Checked base exception for access-token failures; the bad-request and blocked-user exceptions
 * extend it.
 */
package com.welvitro.virtserver.security.exceptions;

public class InvalidAccessTokenException extends Exception {
    public InvalidAccessTokenException(){}
    public InvalidAccessTokenException(String message){
        super(message);
    }
}
