/*
 * Message type for a revoked license lock, forwarding its text to LicenseMessage.
 */
package com.welvitro.ready.license.events;

public class LicenseLockRevokedMessage extends LicenseMessage {
    public LicenseLockRevokedMessage(String message) {
        super(message);
    }
}
