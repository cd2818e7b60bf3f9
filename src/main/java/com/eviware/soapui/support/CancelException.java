package com.eviware.soapui.support;

/**
 * The user cancelled the operation under way; nothing more is to be reported.
 */
public class CancelException extends Exception {
    public CancelException(String message) {
        super(message);
    }
}
