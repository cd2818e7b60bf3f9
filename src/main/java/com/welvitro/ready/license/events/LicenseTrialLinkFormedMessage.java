package com.welvitro.ready.license.events;

/**
 * Posted when the link to download a module's trial licence is known, so licence views can offer
 * it.
 */
public class LicenseTrialLinkFormedMessage extends LicenseMessage {

    public LicenseTrialLinkFormedMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
