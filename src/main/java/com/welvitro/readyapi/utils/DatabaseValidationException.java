package com.welvitro.readyapi.utils;

/**
 * The configured database cannot be used as it is.
 */
public class DatabaseValidationException extends Exception {
    public DatabaseValidationException(String message) {
        super(message);
    }
}
