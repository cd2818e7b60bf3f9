/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.welvitro.ready.license.slm.exceptions;

public class TokenException extends RuntimeException {
    public TokenException(String message) {
        super(message);
    }
}
