package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LicenseLockRevokedException extends TokenException {

    public LicenseLockRevokedException(String message) {
        super(message);
    }

    public LicenseLockRevokedException(String message, Throwable cause) {
        super(message, cause);
    }
}
