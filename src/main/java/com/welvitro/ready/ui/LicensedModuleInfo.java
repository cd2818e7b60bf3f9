package com.welvitro.ready.ui;

import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

/**
 * The licence state of one product as the start page shows it, read from the product's licence
 * manager (the one the module licence mapper holds under the product's name).
 */
public class LicensedModuleInfo {
    static final String STATE_PRO = "PRO";
    static final String STATE_TRIAL = "TRIAL";
    static final String STATE_EXPIRED = "EXPIRED";
    static final String STATE_NONE = "NONE";

    private final LicensedModule licensedModule;
    private final LicenseManagerService licenseManager;

    public LicensedModuleInfo(LicensedModule licensedModule, ModuleLicenseMapper licenseMapper) {
        this.licensedModule = licensedModule;
        this.licenseManager = licenseMapper.licenseManagers.get(licensedModule.getModernName());
    }

    public String getName() {
        return licensedModule.getModernName();
    }

    private ModuleLicenseInfo licenseInfo() {
        return licenseManager == null ? null : licenseManager.getLicenseInfo();
    }

    /**
     * A commercial (non-trial) licence, valid or not.
     */
    public boolean isPro() {
        ModuleLicenseInfo info = licenseInfo();
        return info != null && info.isProfessional();
    }

    public boolean isActiveProLicense() {
        return isPro() && licenseManager.isLicenseValid();
    }

    public boolean isProExpired() {
        return licenseManager != null && licenseManager.hasProExpiredRecently();
    }

    public boolean isTrialExpired() {
        return licenseManager != null && licenseManager.hasTrialExpiredRecently();
    }

    /**
     * No trial has been used yet, so one can be started.
     */
    public boolean isNeverTrialed() {
        return LicenseUtil.isTrialActivationAvailable(licensedModule);
    }

    /**
     * The commercial licence ends within 30 days or has just ended.
     */
    public boolean isRenewalTime() {
        return isProExpired() || (licenseManager != null && LicenseUtil.proLicenseExpires(licenseManager));
    }

    public String getLicenseState() {
        if (isActiveProLicense()) {
            return STATE_PRO;
        }
        if (licenseManager != null && LicenseUtil.trialLicenseExists(licenseManager)) {
            return STATE_TRIAL;
        }
        if (isProExpired() || isTrialExpired()) {
            return STATE_EXPIRED;
        }
        return STATE_NONE;
    }

    /**
     * The licence id and days left (negative when expired), for a renewal e-mail.
     */
    public LicenseExpirationStruct getLicenseExpirationStruct() {
        ModuleLicenseInfo info = licenseInfo();
        return new LicenseExpirationStruct(licensedModule, info == null ? "" : info.getLicenseId(),
                info == null ? 0 : LicenseUtil.getDaysUntilExpiration(info));
    }
}
