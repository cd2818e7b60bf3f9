package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class RefreshLicenseTokenException extends TokenException {

    public RefreshLicenseTokenException(String message) {
        super(message);
    }

    public RefreshLicenseTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
