/*
 * Declares the license analytics operations implemented by AbstractLicenseAnalytics: two filtering
 * and dispatching trackEvent overloads, the two payload builders they call, and a separate event
 * for licenses that need activation.
 */
package com.welvitro.ready.license.analytics;

import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.protection.LicensedModule;

public interface LicenseAnalytics {
    void trackEvent(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp);

    /**
     * The implementation names this last parameter downloadKey; null selects the payload without
     * it.
     */
    void trackEvent(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp, String downloadId);

    void trackLicenseData(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp);

    void trackInstallLicenseWithDownloadKey(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp, String downloadId);

    /**
     * Takes its data from the protection host rather than from a ModuleLicenseInfo.
     */
    void trackLicenseRequiresActivationEvent(LicenseHostPro licensePro, LicensedModule module);
}
