package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server answered 430: the account is locked after too many failed logins.
 */
public class SvpServerLockoutErrorException extends SvpServerProxyException {

    public SvpServerLockoutErrorException(String message) {
        super(message);
    }
}
