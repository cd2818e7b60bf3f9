package com.welvitro.ready.license;

import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.impl.EmptyProductInfo;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Licence analytics events are built from a licence (the events go to a capturing sink here).
 */
class LicenseAnalyticsTest {

    @AfterEach
    void clear() {
        Analytics.getAnalyticsManager().clearProviders();
        System.clearProperty(LicenseUtil.IGNORE_SMARTBEAR_LICENSE_CHECK);
    }

    @Test
    void licenceEventCarriesTheLicenceAndTheDownloadKey() {
        System.setProperty(LicenseUtil.IGNORE_SMARTBEAR_LICENSE_CHECK, "true");
        List<ActionEvent> events = new CopyOnWriteArrayList<>();
        AnalyticsProviderFactory capture = () -> events::add;
        Analytics.getAnalyticsManager().registerAnalyticsProviderFactory(capture);
        ModuleLicenseInfo trial = new ModuleLicenseInfo() {
            public String getName() { return "Tester"; }
            public String getOrganization() { return "Org"; }
            public Date getExpirationDate() { return new Date(); }
            public LicenseType getType() { return LicenseType.TRIAL; }
            public String getLicenseId() { return "L-7"; }
            public String getModuleName() { return LicensedModule.ServiceV.name(); }
        };

        ReadyApiLicenseAnalytics analytics = new ReadyApiLicenseAnalytics(new EmptyProductInfo());
        analytics.trackEvent("InstallLicense", trial, "1700000000000");
        analytics.trackEvent("InstallLicense", trial, "1700000000001", "dk-1");
        analytics.trackEvent("InstallLicense", null, "1700000000002");

        assertEquals(2, events.stream().filter(e -> e.getName().equals("InstallLicense")).count());
        ActionEvent plain = events.get(0);
        assertEquals("L-7", plain.getParameters().get("LicenseID"));
        assertEquals("", plain.getParameters().get("ActivationID"));
        assertEquals("TRIAL", plain.getParameters().get("licenseType"));
        assertEquals("ServiceV", plain.getParameters().get("ReadyApiModule"));
        assertTrue(!plain.getParameters().containsKey("DownloadKey"));
        assertEquals("dk-1", events.get(1).getParameters().get("DownloadKey"));
    }
}
