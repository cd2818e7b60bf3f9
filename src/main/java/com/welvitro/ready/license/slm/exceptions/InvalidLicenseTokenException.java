/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.welvitro.ready.license.slm.exceptions;

public class InvalidLicenseTokenException extends RuntimeException {
    public InvalidLicenseTokenException(String message) {
        super(message);
    }
}
