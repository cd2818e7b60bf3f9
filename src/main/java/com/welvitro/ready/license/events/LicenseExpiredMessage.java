/*
 * Message type for license expiry; its constructor forwards the text to LicenseMessage.
 */
package com.welvitro.ready.license.events;

public class LicenseExpiredMessage extends LicenseMessage {
    public LicenseExpiredMessage(String message) {
        super(message);
    }
}
