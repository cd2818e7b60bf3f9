package com.welvitro.ready.license.exception;

/**
 * A licence that cannot be used the way it was offered.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
