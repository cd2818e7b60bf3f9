package com.welvitro.ready.license.events;

/**
 * Base of the licence messages of the event bus; it names the module the message is about (or, for
 * the lock and expiry messages, carries their text in that place).
 */
public class LicenseMessage {
    private final String licensedModuleName;

    public LicenseMessage(String licensedModuleName) {
        this.licensedModuleName = licensedModuleName;
    }

    public String getLicensedModuleName() {
        return licensedModuleName;
    }
}
