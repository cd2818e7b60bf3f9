package com.welvitro.servicev.server.proxy.exception;

/**
 * The virt server answered 420: one more failed login locks the account.
 */
public class SvpServerLockoutWarningException extends SvpServerProxyException {

    public SvpServerLockoutWarningException(String message) {
        super(message);
    }
}
