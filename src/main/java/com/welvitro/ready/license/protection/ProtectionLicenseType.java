package com.welvitro.ready.license.protection;

import com.welvitro.ready.license.LicenseType;

/**
 * Licence types as the licence toolkit writes them into a licence ("LicenseType" property, lower
 * case).
 */
public enum ProtectionLicenseType {
    trial,
    commercial,
    floating,
    subscription;

    /**
     * The same kind of licence as the rest of the program names it.
     */
    public static LicenseType getOldLicenseType(ProtectionLicenseType protectionLicenseType) {
        switch (protectionLicenseType) {
            case trial:
                return LicenseType.TRIAL;
            case floating:
                return LicenseType.FLOATING;
            case subscription:
                return LicenseType.SUBSCRIPTION;
            default:
                return LicenseType.COMMERCIAL;
        }
    }
}
