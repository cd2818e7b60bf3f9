package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.module.ModuleLicenseType;

import java.util.Date;

/**
 * The licence an SLM server granted to one module.
 */
public interface ModuleLicenseInfo {
    String getName();

    String getOrganization();

    String getLicenseId();

    Date getExpirationDate();

    ModuleLicenseType getType();

    boolean isProfessional();

    String getProperty(String name, String defaultValue);
}
