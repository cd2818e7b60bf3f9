package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LockNotFoundException extends TokenException {

    public LockNotFoundException(String message) {
        super(message);
    }

    public LockNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
