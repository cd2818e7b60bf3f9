package com.welvitro.readyapi.license.audit;

/**
 * Receives a line for every licence install, release and loss.
 */
@FunctionalInterface
public interface LicenseAuditLog {
    void log(String event);
}
