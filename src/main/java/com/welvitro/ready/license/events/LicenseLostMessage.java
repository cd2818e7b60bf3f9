package com.welvitro.ready.license.events;

/**
 * Posted on the event bus when a licence that was held stops being valid.
 */
public class LicenseLostMessage extends LicenseMessage {
    public enum Reason {
        LICENSE_REMOVED,
        LICENSE_DEACTIVATED,
        LICENSE_SERVER_UNREACHABLE
    }

    private final Reason reason;

    public LicenseLostMessage(String moduleName, Reason reason) {
        super(moduleName);
        this.reason = reason;
    }

    public String getModuleName() {
        return getLicensedModuleName();
    }

    public Reason getReason() {
        return reason;
    }
}
