/*
 * Checked base exception whose four constructors pass the message and cause to Exception; the port
 * and dispatch exceptions extend it.
 */
package com.welvitro.servicev.core.model;

public class SvpException extends Exception {
    public SvpException() {
    }

    public SvpException(String message) {
        super(message);
    }

    public SvpException(String message, Throwable cause) {
        super(message, cause);
    }

    public SvpException(Throwable cause) {
        super(cause);
    }
}
