package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server answered 401 or 403: the credentials or the token were refused.
 */
public class SvpServerUnauthorizedProxyException extends SvpServerProxyException {

    public SvpServerUnauthorizedProxyException(String message) {
        super(message);
    }
}
