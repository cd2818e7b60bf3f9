package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class LicenseAssignmentRevokedException extends TokenException {

    public LicenseAssignmentRevokedException(String message) {
        super(message);
    }

    public LicenseAssignmentRevokedException(String message, Throwable cause) {
        super(message, cause);
    }
}
