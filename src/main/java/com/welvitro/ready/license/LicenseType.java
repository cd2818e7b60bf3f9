package com.welvitro.ready.license;

/**
 * Kinds of licence as the licence records and the SLM tokens name them. ANY is what a licence
 * requirement asks for when every kind will do.
 */
public enum LicenseType {
    ANY("Any"),
    TRIAL("Trial"),
    COMMERCIAL("Commercial"),
    FLOATING("Floating"),
    SUBSCRIPTION("Subscription");

    private final String licenseTypeName;

    LicenseType(String licenseTypeName) {
        this.licenseTypeName = licenseTypeName;
    }

    public String getLicenseTypeName() {
        return licenseTypeName;
    }

    /**
     * Bought licences, as opposed to a trial.
     */
    public boolean isCommercial() {
        return this == COMMERCIAL || this == FLOATING || this == SUBSCRIPTION;
    }

    /**
     * Matches the constant or display name in any case; an unknown text is an error.
     */
    public static LicenseType fromString(String text) {
        for (LicenseType type : values()) {
            if (type.name().equalsIgnoreCase(text) || type.licenseTypeName.equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown license type: " + text);
    }
}
