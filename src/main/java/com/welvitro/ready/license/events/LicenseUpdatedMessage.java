package com.welvitro.ready.license.events;

/**
 * Posted on the event bus when the licence of a module has changed.
 */
public class LicenseUpdatedMessage extends LicenseMessage {

    public LicenseUpdatedMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
