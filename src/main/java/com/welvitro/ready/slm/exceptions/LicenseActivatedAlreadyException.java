package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LicenseActivatedAlreadyException extends TokenException {

    public LicenseActivatedAlreadyException(String message) {
        super(message);
    }

    public LicenseActivatedAlreadyException(String message, Throwable cause) {
        super(message, cause);
    }
}
