/*
 * Event telling that the licence server could not be reached, with a message about it.
 */
package com.welvitro.readyapi.license.events;

public class SlmLicenseServerUnreachable {
    private final String message;

    public SlmLicenseServerUnreachable(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
