package com.welvitro.ready.license.events;

/**
 * Posted on the event bus when the licence of a module has changed.
 */
public class LicenseUpdatedMessage {
    private final String licensedModuleName;

    public LicenseUpdatedMessage(String licensedModuleName) {
        this.licensedModuleName = licensedModuleName;
    }

    public String getLicensedModuleName() {
        return licensedModuleName;
    }
}
