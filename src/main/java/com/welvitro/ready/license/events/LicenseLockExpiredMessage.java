/*
 * Message type for an expired license lock, forwarding its text to LicenseMessage.
 */
package com.welvitro.ready.license.events;

public class LicenseLockExpiredMessage extends LicenseMessage {
    public LicenseLockExpiredMessage(String message) {
        super(message);
    }
}
