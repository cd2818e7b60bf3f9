package com.welvitro.ready.slm.exceptions;

/**
 * Base of the SLM licensing failures: a token that cannot be had, read or used.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
