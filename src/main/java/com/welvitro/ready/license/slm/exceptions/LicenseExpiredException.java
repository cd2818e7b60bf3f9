/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.welvitro.ready.license.slm.exceptions;

public class LicenseExpiredException extends RuntimeException {
    public LicenseExpiredException(String message) {
        super(message);
    }
}
