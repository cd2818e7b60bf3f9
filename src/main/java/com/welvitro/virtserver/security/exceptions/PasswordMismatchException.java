/*
 * Checked exception for passwords that do not match, with an optional message.
 */
package com.welvitro.virtserver.security.exceptions;

public class PasswordMismatchException extends Exception {
    public PasswordMismatchException() {
    }

    public PasswordMismatchException(String message) {
        super(message);
    }
}
