/*
 * Checked exception for a password that fails complexity rules; the message is optional.
 */
package com.welvitro.virtserver.security.exceptions;

public class PasswordComplexityException extends Exception {
    public PasswordComplexityException() {
    }

    public PasswordComplexityException(String message) {
        super(message);
    }
}
