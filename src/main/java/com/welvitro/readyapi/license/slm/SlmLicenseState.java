/*
 * Shares the current licence and the last server message between the filter, the service and the
 * UI. Both values are volatile and each getter copies the licence into a local before use, so one
 * call tests and returns the same object even if another thread replaces it. Only classes in this
 * package can change the values. The nested class presents the held licence through the
 * ModuleLicenseInfo interface.
 */
package com.welvitro.readyapi.license.slm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.models.SlmDetails;

import java.time.ZonedDateTime;
import java.util.Date;

/**
 * The SLM licence this program holds now (if any) and the last answer of the licence server.
 */
@Singleton
public class SlmLicenseState {
    private final LicenseGracePeriod licenseGracePeriod;
    /**
     * Written by the background acquire thread and read on request threads; volatile makes each
     * write visible without locking.
     */
    private volatile SlmDetails license;
    private volatile String lastPingMessage;

    @Inject
    public SlmLicenseState(LicenseGracePeriod licenseGracePeriod) {
        this.licenseGracePeriod = licenseGracePeriod;
    }

    public boolean hasLicense() {
        return license != null;
    }

    /**
     * The held licence; with checkExpiration, null also when the held licence has expired.
     */
    public SlmDetails getLicense(boolean checkExpiration) {
        SlmDetails held = license;
        // Example: days -1 with checkExpiration true returns null; days 0 is still returned; a
        // null day count never counts as expired.
        if (held != null && checkExpiration && held.getDaysToExpiration() != null && held.getDaysToExpiration() < 0) {
            return null;
        }
        return held;
    }

    /**
     * Never null: without a licence, details that hold only the grace period end.
     */
    public SlmDetails getLicenseDetails() {
        SlmDetails held = license;
        // For example, with no licence and no grace period running, every field is null except an
        // empty property map.
        return held != null ? held : SlmDetails.noLicense(licenseGracePeriod.getGracePeriodEndDateTime());
    }

    public ModuleLicenseInfo getModuleLicenseInfo() {
        SlmDetails held = license;
        // Null when no licence is held, not an empty info object.
        return held != null ? new SlmModuleLicenseInfo(held) : null;
    }

    public String getLastPingMessage() {
        return lastPingMessage;
    }

    /**
     * Package-private: only the service in this package replaces or clears the licence.
     */
    void setLicense(SlmDetails license) {
        this.license = license;
    }

    void setLastPingMessage(String lastPingMessage) {
        this.lastPingMessage = lastPingMessage;
    }

    /**
     * The held SLM licence seen as a module licence; its owner and organization come from the
     * licence properties.
     */
    private static class SlmModuleLicenseInfo implements ModuleLicenseInfo {
        private final SlmDetails details;

        SlmModuleLicenseInfo(SlmDetails details) {
            this.details = details;
        }

        @Override
        public String getName() {
            // The owner name comes from the "owner" licence property; an absent property gives an
            // empty string.
            return getProperty("owner", "");
        }

        @Override
        public String getOrganization() {
            return getProperty("organization", "");
        }

        @Override
        public String getLicenseId() {
            return details.getLicenseNumber();
        }

        @Override
        public Date getExpirationDate() {
            Integer days = details.getDaysToExpiration();
            // Computed from the current time on each call, so with 30 days left the date is 30
            // days from now and moves forward on each call.
            return days == null ? null : Date.from(ZonedDateTime.now().plusDays(days).toInstant());
        }

        @Override
        public LicenseType getType() {
            // A null trial flag counts as commercial, the same rule isProfessional applies.
            return Boolean.TRUE.equals(details.isTrial()) ? LicenseType.TRIAL : LicenseType.COMMERCIAL;
        }

        @Override
        public String getModuleName() {
            // The module name is fixed, not read from the licence.
            return LicensedModule.VirtServer.name();
        }

        @Override
        public boolean isProfessional() {
            return !Boolean.TRUE.equals(details.isTrial());
        }

        @Override
        public String getProperty(String name, String defaultValue) {
            // Guards against a null property map; a non-string value is turned into text with
            // String.valueOf.
            Object value = details.getProperties() == null ? null : details.getProperties().get(name);
            return value == null ? defaultValue : String.valueOf(value);
        }
    }
}
