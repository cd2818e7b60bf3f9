package com.welvitro.ready.license.events;

/**
 * Posted when a licence that starts later was installed for a module (a reserve licence).
 */
public class ReserveLicenseInstalledMessage extends LicenseMessage {

    public ReserveLicenseInstalledMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
