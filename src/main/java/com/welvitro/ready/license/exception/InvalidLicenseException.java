package com.welvitro.ready.license.exception;

/**
 * A licence that could not be read, verified or installed; the message says why.
 */
public class InvalidLicenseException extends Exception {

    public InvalidLicenseException(String message) {
        super(message);
    }
}
