/*
 * Event that carries the outcome of a licence installation: whether it succeeded, and a message
 * text that goes with it.
 */
package com.welvitro.readyapi.license.events;

public class SlmLicenseInstalledMessage {
    private final boolean successful;
    private final String message;

    public SlmLicenseInstalledMessage(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean wasSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
