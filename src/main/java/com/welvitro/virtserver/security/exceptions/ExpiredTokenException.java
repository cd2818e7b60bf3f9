/*
 * Checked exception for an expired token, with an optional message.
 */
package com.welvitro.virtserver.security.exceptions;

public class ExpiredTokenException extends Exception{
    public ExpiredTokenException(){}

    public ExpiredTokenException(String message){
        super(message);
    }
}
