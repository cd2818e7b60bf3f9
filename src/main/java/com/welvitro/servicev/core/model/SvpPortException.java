/*
 * Checked subtype of SvpException whose constructors forward the message and cause unchanged, so
 * catching SvpException also catches it.
 */
package com.welvitro.servicev.core.model;

public class SvpPortException extends SvpException {
    public SvpPortException() {
    }

    public SvpPortException(String message) {
        super(message);
    }

    public SvpPortException(String message, Throwable cause) {
        super(message, cause);
    }

    public SvpPortException(Throwable cause) {
        super(cause);
    }
}
