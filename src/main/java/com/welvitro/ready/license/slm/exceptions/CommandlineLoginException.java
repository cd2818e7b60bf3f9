/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.welvitro.ready.license.slm.exceptions;

public class CommandlineLoginException extends RuntimeException {
    public CommandlineLoginException(String message) {
        super(message);
    }
}
