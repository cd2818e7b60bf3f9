/*
 * Message type for a license that is not locked, forwarding its text to LicenseMessage.
 */
package com.welvitro.ready.license.events;

public class LicenseNotLockedMessage extends LicenseMessage {
    public LicenseNotLockedMessage(String message) {
        super(message);
    }
}
