package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;

/**
 * The licence one module holds. A placeholder row for a module without a licence implements only the
 * six abstract methods; everything else is derived from them or from the licence properties.
 */
public interface ModuleLicenseInfo {

    String PROPERTY_EMAIL = "EMail";
    String PROPERTY_SALES_FORCE_ID = "SalesForceID";

    String getName();

    String getOrganization();

    Date getExpirationDate();

    LicenseType getType();

    String getLicenseId();

    String getModuleName();

    default LicensedModule getLicensedModule() {
        return LicensedModule.getLicensedModuleForName(getModuleName());
    }

    /**
     * A licence without a recorded start date counts from its installation, so it never starts in
     * the future.
     */
    default Date getLicenseStartDate() {
        return new Date(0);
    }

    default String getProperty(String name, String defaultValue) {
        return defaultValue;
    }

    default String getSalesForceId() {
        return getProperty(PROPERTY_SALES_FORCE_ID, "");
    }

    default String getEmail() {
        return getProperty(PROPERTY_EMAIL, "");
    }

    default boolean isFixed() {
        return true;
    }

    default boolean isTrial() {
        return getType() == LicenseType.TRIAL;
    }

    default boolean isProfessional() {
        return getType() != null && !isTrial();
    }
}
