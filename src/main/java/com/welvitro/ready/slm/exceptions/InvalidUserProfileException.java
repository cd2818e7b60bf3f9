package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class InvalidUserProfileException extends TokenException {

    public InvalidUserProfileException(String message) {
        super(message);
    }

    public InvalidUserProfileException(String message, Throwable cause) {
        super(message, cause);
    }
}
