package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class UnknownProductException extends TokenException {

    public UnknownProductException(String message) {
        super(message);
    }

    public UnknownProductException(String message, Throwable cause) {
        super(message, cause);
    }
}
