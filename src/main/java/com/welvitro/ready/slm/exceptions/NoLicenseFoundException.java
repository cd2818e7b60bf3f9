package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class NoLicenseFoundException extends TokenException {

    public NoLicenseFoundException(String message) {
        super(message);
    }

    public NoLicenseFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
