package com.welvitro.analytics.api;

/**
 * The licence of one tool, as reported with analytics events.
 */
public class LicenseDetails {
    private final String licenseId;
    private final String licenseType;

    public LicenseDetails(String licenseId, String licenseType) {
        this.licenseId = licenseId;
        this.licenseType = licenseType;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getLicenseType() {
        return licenseType;
    }
}
