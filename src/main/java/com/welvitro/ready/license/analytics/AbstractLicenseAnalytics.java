/*
 * Sends license-related analytics events through the shared Analytics facade. The constructor
 * registers a provider factory in the background. trackEvent is the entry point: it drops the
 * event when LicenseUtil.hasActivationWithSBemail() is true or no license info is given. Otherwise
 * it calls trackLicenseData, or trackInstallLicenseWithDownloadKey when a download key is present.
 * Both build a flat array of alternating property names and values from the license info, while
 * trackLicenseRequiresActivationEvent builds a similar array from a LicenseHostPro. Each tracking
 * method catches failures from building or sending, so they do not reach the licensing caller.
 */
package com.welvitro.ready.license.analytics;

import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.impl.ReadyApiMixpanelProviderFactory;
import com.welvitro.ready.license.JProdLicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

public abstract class AbstractLicenseAnalytics implements LicenseAnalytics {

    /**
     * The constructor returns without waiting for the registration. Each construction starts its
     * own single-thread executor and registers one more provider factory. The user identification
     * information is read inside the task, at registration time, not when the object is built.
     */
    public AbstractLicenseAnalytics(ProductInfo productInfo, String token){
        // Register the analytics provider on a background thread
        java.util.concurrent.Executors
            .newSingleThreadExecutor()
            .execute(
                () -> {
                    AnalyticsManager analyticsManager = Analytics.getAnalyticsManager();
                    LicenseService licenseManager = LicenseManagerServiceFactory.getInstance();
                    analyticsManager.registerAnalyticsProviderFactory(
                            new ReadyApiMixpanelProviderFactory(
                                    token,
                                    productInfo,
                                    licenseManager.getUserIdentificationInformation(),
                                    AnalyticsProviderFactory.HandleType.MANDATORY
                            ));
                });
    }
    @Override
    public void trackEvent(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp){
        // Passing null as the download key routes the call to trackLicenseData.
        trackEvent(eventName,licenseInfo,activationTimeStamp,null);
    }

    @Override
    public void trackEvent(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp, String downloadKey){
        // Events are skipped entirely while this condition holds, before any license data is read.
        if(LicenseUtil.hasActivationWithSBemail()){
            return;
        }

        if(licenseInfo==null){
            return;
        }

        // Example: with a null key the event carries six name/value pairs; with key "k" it carries
        // seven, adding DownloadKey.
        if(downloadKey==null){
            trackLicenseData(eventName,licenseInfo,activationTimeStamp);
        }else{
            trackInstallLicenseWithDownloadKey(eventName,licenseInfo,activationTimeStamp,downloadKey);
        }
    }

    @Override
    public void trackLicenseData(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp){
        try {
            // Stays empty unless the license info is a JProdLicenseInfo, the only type whose
            // activation key is read here.
            String activationKey = "";
            if(licenseInfo instanceof JProdLicenseInfo) {
                activationKey = ((JProdLicenseInfo)licenseInfo).getActivationKey();
            }
            // The array is read as name/value pairs, so names and values must stay in step. If
            // getType() or getLicensedModule() returns null, the name() call throws and the
            // Throwable catch below discards the whole event.
            Analytics.trackLicenseData(
                    eventName,
                    new String[]{"LicenseID", licenseInfo.getLicenseId(),
                            "ActivationID", activationKey,
                            "SalesForceID", licenseInfo.getSalesForceId(),
                            "licenseType", licenseInfo.getType().name(),
                            "ReadyApiModule", licenseInfo.getLicensedModule().name(),
                            "ActivationTimeStamp",  activationTimeStamp});

        } catch (Throwable t) {
            // Swallow all exceptions of analytics related actions
        }
    }

    /**
     * Builds the same payload as trackLicenseData, with a DownloadKey pair inserted after
     * ActivationID. Called directly, it does no null check on licenseInfo, so a null argument ends
     * in the catch below.
     */
    @Override
    public void trackInstallLicenseWithDownloadKey(String eventName, ModuleLicenseInfo licenseInfo, String activationTimeStamp, String downloadKey){
        try {
            String activationKey = "";
            if(licenseInfo instanceof JProdLicenseInfo) {
                activationKey = ((JProdLicenseInfo)licenseInfo).getActivationKey();
            }
            Analytics.trackLicenseData(eventName, new String[]{
                    "LicenseID", licenseInfo.getLicenseId(),
                    "ActivationID", activationKey,
                    "DownloadKey",  downloadKey,
                    "SalesForceID", licenseInfo.getSalesForceId(),
                    "licenseType", licenseInfo.getType().name(),
                    "ReadyApiModule", licenseInfo.getLicensedModule().name(),
                    "ActivationTimeStamp", activationTimeStamp
            });
        } catch (Throwable t) {
            // Swallow all exceptions of analytics related actions
        }
    }

    @Override
    public void trackLicenseRequiresActivationEvent(LicenseHostPro licensePro, LicensedModule module){
        // Same gate as trackEvent; this method has no null check on licensePro or module.
        if(LicenseUtil.hasActivationWithSBemail()){
            return;
        }
        // Only Exception is caught here, unlike the Throwable catches above, so an Error
        // propagates to the caller.
        try {
            // ActivationKey comes from the host itself, OldActivationKey from the license it
            // holds, and the timestamp from secret storage under "activationTime", defaulting to
            // null.
            Analytics.trackLicenseData("RequiresActivation", new String[]{
                    "ActivationKey", licensePro.getActivationKey(),
                    "LicenseID", licensePro.getLicense().getLicenseNumber(),
                    "OldActivationKey", licensePro.getLicense().getActivationKey(),
                    "ActivationTimeStamp", licensePro.loadSecretStorageProperty("activationTime", null),
                    "ReadyApiModule", module.name()
            });
        } catch (Exception e){

        }
    }
}
