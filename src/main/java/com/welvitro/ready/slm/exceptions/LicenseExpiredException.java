package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LicenseExpiredException extends TokenException {

    public LicenseExpiredException(String message) {
        super(message);
    }

    public LicenseExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
