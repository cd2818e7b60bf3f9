/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.welvitro.ready.license.slm.exceptions;

public class LicenseActivationFailedException extends RuntimeException {
    public LicenseActivationFailedException(String message) {
        super(message);
    }
}
