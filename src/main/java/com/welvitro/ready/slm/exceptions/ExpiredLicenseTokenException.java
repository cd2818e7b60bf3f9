package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class ExpiredLicenseTokenException extends TokenException {

    public ExpiredLicenseTokenException(String message) {
        super(message);
    }

    public ExpiredLicenseTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
