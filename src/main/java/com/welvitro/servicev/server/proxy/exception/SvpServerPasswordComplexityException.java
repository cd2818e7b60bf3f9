package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server answered 432: the password does not meet the server's complexity rule.
 */
public class SvpServerPasswordComplexityException extends SvpServerProxyException {

    public SvpServerPasswordComplexityException(String message) {
        super(message);
    }
}
