/*
 * Wraps a toolkit License record as the licence of one module. Dates, the licence number and the
 * activation key come straight from the record, and other fields are read as named string
 * properties through getProperty. The module is kept beside the record and can be changed with
 * setLicensedModule, which changes getModuleName as well.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.util.Date;

/**
 * A verified licence record of the licence toolkit, seen as the licence of one module.
 */
public class LicenseData implements JProdLicenseInfo {

    /**
     * Property names in the record; Renewal is read only through isRenewal.
     */
    public static final String PROPERTY_USER = "User";
    public static final String PROPERTY_COMPANY = "Company";
    public static final String PROPERTY_PRODUCT_ID = "ProductID";
    public static final String PROPERTY_LICENSE_TYPE = "LicenseType";
    private static final String PROPERTY_RENEWAL = "Renewal";

    private final License license;
    private LicensedModule licensedModule;

    public LicenseData(LicensedModule licensedModule, License license) {
        this.licensedModule = licensedModule;
        this.license = license;
    }

    @Override
    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public void setLicensedModule(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    @Override
    public String getName() {
        // A record without User or Company gives an empty string, not null.
        return getProperty(PROPERTY_USER, "");
    }

    @Override
    public String getOrganization() {
        return getProperty(PROPERTY_COMPANY, "");
    }

    @Override
    public Date getExpirationDate() {
        return license.getExpirationDate();
    }

    @Override
    public Date getLicenseStartDate() {
        // When the record has no start date, the interface's default start date is used.
        Date start = license.getStartDate();
        return start != null ? start : JProdLicenseInfo.super.getLicenseStartDate();
    }

    @Override
    public LicenseType getType() {
        // The toolkit writes the type in lower case; a record without one is a commercial licence.
        String type = getProperty(PROPERTY_LICENSE_TYPE, ProtectionLicenseType.commercial.name()).toLowerCase();
        // valueOf needs an exact constant name, so a type that is not a ProtectionLicenseType name
        // throws IllegalArgumentException; a missing type becomes commercial, which
        // getOldLicenseType then maps to the older LicenseType.
        return ProtectionLicenseType.getOldLicenseType(ProtectionLicenseType.valueOf(type));
    }

    @Override
    public String getLicenseId() {
        return license.getLicenseNumber();
    }

    @Override
    public String getModuleName() {
        return licensedModule.name();
    }

    @Override
    public String getProperty(String name, String defaultValue) {
        return license.getProperty(name, defaultValue);
    }

    @Override
    public String getActivationKey() {
        return license.getActivationKey();
    }

    public String getProductID() {
        // Gives null, not an empty string, when the record has no ProductID.
        return getProperty(PROPERTY_PRODUCT_ID, null);
    }

    public boolean isRenewal() {
        // Only "true", in any letter case, gives true; a missing value or any other text, such as
        // "yes", gives false.
        return Boolean.parseBoolean(getProperty(PROPERTY_RENEWAL, "false"));
    }
}
