/*
 * Carries a text message and the license data together as a ReadyApiMessage, so a reached license
 * limit can be reported through the event system.
 */
package com.welvitro.servicev.event.license;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.license.LicenseData;

/**
 * Message to be sent when a license limit has been reached.
 */
public class LicenseLimitReachedMessage implements ReadyApiMessage {

    private final String message;
    private final LicenseData licenseInfo;

    /**
     * Stores both arguments as given, with no null check, so either getter may return null.
     */
    public LicenseLimitReachedMessage( String message, LicenseData licenseInfo ) {
        this.message = message;
        this.licenseInfo = licenseInfo;
    }

    public LicenseData getLicenseInfo() {
        return licenseInfo;
    }

    public String getMessage() {
        return message;
    }

}
