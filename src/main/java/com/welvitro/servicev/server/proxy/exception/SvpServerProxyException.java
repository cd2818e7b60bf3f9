package com.welvitro.servicev.server.proxy.exception;

/**
 * A call to the virt server failed; carries the HTTP status when the server answered with an
 * unexpected one (0 otherwise).
 */
public class SvpServerProxyException extends Exception {

    private final int httpStatus;

    public SvpServerProxyException(String message) {
        this(message, 0);
    }

    public SvpServerProxyException(String message, int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
