package com.welvitro.ready.license.events;

/**
 * Posted on the event bus when a licence that was held stops being valid.
 */
public class LicenseLostMessage {
    public enum Reason {
        LICENSE_REMOVED,
        LICENSE_DEACTIVATED,
        LICENSE_SERVER_UNREACHABLE
    }

    private final String moduleName;
    private final Reason reason;

    public LicenseLostMessage(String moduleName, Reason reason) {
        this.moduleName = moduleName;
        this.reason = reason;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Reason getReason() {
        return reason;
    }
}
