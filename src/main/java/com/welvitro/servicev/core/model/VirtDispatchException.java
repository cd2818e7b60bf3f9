/*
 * Checked subtype of SvpException that offers only constructors taking a message, a cause, or
 * both.
 */
package com.welvitro.servicev.core.model;

public class VirtDispatchException extends SvpException {
    public VirtDispatchException(String message) {
        super(message);
    }

    public VirtDispatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public VirtDispatchException(Throwable cause) {
        super(cause);
    }
}
