package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LicenseActivationFailedException extends TokenException {

    public LicenseActivationFailedException(String message) {
        super(message);
    }

    public LicenseActivationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
