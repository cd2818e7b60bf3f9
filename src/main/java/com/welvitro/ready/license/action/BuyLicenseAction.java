/*
 * Opens the online store for a licensed module and, when that module already has license info,
 * sets a temporary renewal check interval. perform picks a regular or pro store link from the
 * current license state, appends the URL-encoded current license id, and opens the link in a
 * browser. It then hands off to a background task on the shared thread pool, which waits a minute
 * before changing the interval.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.RenewalCheckService;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.utils.TimeSpan;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.ReadyTools;

import java.util.concurrent.TimeUnit;

public class BuyLicenseAction extends AbstractSoapUIAction {

    private final LicenseService licenseService;

    public BuyLicenseAction() {
        super("BuyLicenseAction", "BuyLicenseAction");
        this.licenseService = LicenseManagerServiceFactory.getInstance();
    }

    @Override
    public void perform(ModelItem target, Object param) {
        // The action parameter must be the LicensedModule to buy for, or the cast fails.
        LicensedModule licensedModule = (LicensedModule) param;
        Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION, "Tool", licensedModule.getModernName());
        LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        // A pro license is requested when a valid professional license is held or a pro license
        // expired recently; the link helper receives the negated flag.
        boolean requestProLicense = (licenseManager.isLicenseValid() && licenseInfo.isProfessional()) || licenseManager.hasProExpiredRecently();
        // Without license info no current license number is added to the link.
        String licenseNumber = licenseInfo == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseInfo.getLicenseId());

        String url = LicenseUtil.getStoreLinkForModules(!requestProLicense, licensedModule) + licenseNumber;
        ReadyTools.openURL(url);
        if (licenseInfo != null) {
            scheduleRenewalCheck();
        }
    }

    private void scheduleRenewalCheck() {
        // Runs on the shared pool so that the one-minute wait does not block the caller.
        ThreadPools.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // An interrupt only ends the wait early; the check interval is still set
                // afterwards.
                try {
                    TimeUnit.SECONDS.sleep(60);//sleep one minute
                } catch (InterruptedException ignore) {
                }
                RenewalCheckService.getInstance().setTemporaryCheckInterval(60, new TimeSpan(5, TimeUnit
                        .MINUTES));
            }
        });
    }
}
