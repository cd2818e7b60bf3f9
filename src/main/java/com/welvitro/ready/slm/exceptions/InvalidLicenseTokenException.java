package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class InvalidLicenseTokenException extends TokenException {

    public InvalidLicenseTokenException(String message) {
        super(message);
    }

    public InvalidLicenseTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
