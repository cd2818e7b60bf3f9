/*
 * Checked exception carrying an int code and its own message. getMessage returns that field
 * instead of Throwable's message, and the one-argument constructor uses an empty string.
 */
package com.welvitro.virtserver.security.exceptions;

public class UniversalResponseException extends Exception {

    private int code;
    private String message = "";

    public UniversalResponseException(int code) {
        this(code, "");
    }

    public UniversalResponseException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
