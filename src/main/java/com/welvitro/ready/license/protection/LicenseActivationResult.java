package com.welvitro.ready.license.protection;

/**
 * How a licence activation ended: activated, cancelled by the user, or refused (with the message,
 * and whether the activation server answered at all).
 */
public class LicenseActivationResult {

    /**
     * The activation server answered (its message says why it refused).
     */
    public static final int SERVER_ANSWERED = 2;
    public static final int NO_ANSWER = 0;

    private final boolean activationSuccessful;
    private final boolean cancelled;
    private final String message;
    private final int licenseFacadeResult;

    public LicenseActivationResult(boolean activationSuccessful, boolean cancelled, String message, int licenseFacadeResult) {
        this.activationSuccessful = activationSuccessful;
        this.cancelled = cancelled;
        this.message = message;
        this.licenseFacadeResult = licenseFacadeResult;
    }

    public boolean isActivationSuccessful() {
        return activationSuccessful;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getMessage() {
        return message;
    }

    public int getLicenseFacadeResult() {
        return licenseFacadeResult;
    }
}
