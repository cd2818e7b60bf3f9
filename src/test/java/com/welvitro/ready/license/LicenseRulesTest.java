/*
 * Tests the pure rules the licence checks rest on: the day count to expiry, module-to-licence and
 * name mappings, the LoadUI and virtualization limits, the version comparison used for trials, and
 * the store link chosen for a set of modules. Expiry cases use an anonymous ModuleLicenseInfo
 * built in the test, so no licence file or server is involved.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseRenewalURL;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules behind the licence checks: module mapping, expiry arithmetic on a licence built here,
 * the version rule of trials and the store links (no check is passed by any of them).
 */
class LicenseRulesTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000; the L suffix makes the product a long.
     */
    private static final long HOUR = 60L * 60 * 1000;

    /**
     * A licence whose only varying parts are the expiry instant and the type; name, organisation,
     * id and module (ServiceV) are fixed.
     */
    private static ModuleLicenseInfo licenseExpiringAt(long expirationMillis, LicenseType type) {
        return new ModuleLicenseInfo() {
            public String getName() { return "Tester"; }
            public String getOrganization() { return "Org"; }
            public Date getExpirationDate() { return new Date(expirationMillis); }
            public LicenseType getType() { return type; }
            public String getLicenseId() { return "L-1"; }
            public String getModuleName() { return LicensedModule.ServiceV.name(); }
        };
    }

    @Test
    void daysUntilExpirationTruncateTowardZero() {
        // Each expiry is taken from the same now, a few milliseconds before the call, so every
        // case sits well away from a day boundary.
        long now = System.currentTimeMillis();
        // 36 hours is 1.5 days and truncates to 1; -12 hours is -0.5 days and truncates to 0, not
        // -1; -50 hours is about -2.08 days and gives -2.
        assertEquals(1, LicenseUtil.getDaysUntilExpiration(licenseExpiringAt(now + 36 * HOUR, LicenseType.COMMERCIAL)));
        assertEquals(0, LicenseUtil.getDaysUntilExpiration(licenseExpiringAt(now - 12 * HOUR, LicenseType.COMMERCIAL)));
        assertEquals(-2, LicenseUtil.getDaysUntilExpiration(licenseExpiringAt(now - 50 * HOUR, LicenseType.COMMERCIAL)));
    }

    @Test
    void modulesMapToLicencesAndDesktopModules() {
        assertEquals(ModuleType.SOAPUI_NG, LicenseUtil.getModuleForLicense(LicensedModule.SoapUING));
        assertEquals(ModuleType.SERVICE_V, LicenseUtil.getModuleForLicense(LicensedModule.ServiceV));
        // The bundle has no single desktop module, so the mapping throws.
        assertThrows(IllegalArgumentException.class, () -> LicenseUtil.getModuleForLicense(LicensedModule.ReadyAPIBundle));
        // The bundle's name counts as a match for LoadUI but not for VirtServer.
        assertTrue(LicenseUtil.nameMatchesModule("ReadyAPIBundle", LicensedModule.LoadUI));
        assertFalse(LicenseUtil.nameMatchesModule("ReadyAPIBundle", LicensedModule.VirtServer));
        // The file name is matched without regard to case, so LOADUI in upper case still maps to
        // LoadUI.
        assertEquals(LicensedModule.LoadUI, LicensedModule.getLicensedModuleForLicenseFile("/x/LOADUI-license.key"));
        assertEquals(LicensedModule.ServiceV, LicensedModule.getLicensedModuleForName("Virtualization"));
    }

    @Test
    void loadLimitsWithoutLicenseAndForATrial() {
        // The LoadUI manager's info while no valid licence is read, which the limits treat as
        // unlicensed.
        ModuleLicenseInfo none = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI).getLicenseInfo();
        // Unlicensed LoadUI allows 10 virtual users, a duration of 300 and a raw data export of 20
        // percent.
        assertEquals(10, LicenseProperties.getLoadUIMaxVirtualUserCount(none));
        assertEquals(300, LicenseProperties.getLoadUIMaxTestDuration(none));
        assertEquals(20, LicenseProperties.getLoadUIRawDataExportPercentage(none));
        ModuleLicenseInfo trial = licenseExpiringAt(System.currentTimeMillis() + HOUR, LicenseType.TRIAL);
        // A trial raises the user count to 25, and a commercial licence gives -1 even though its
        // expiry (epoch 0) has passed.
        assertEquals(25, LicenseProperties.getLoadUIMaxVirtualUserCount(trial));
        assertEquals(-1, LicenseProperties.getLoadUIMaxVirtualUserCount(licenseExpiringAt(0, LicenseType.COMMERCIAL)));
        // Without a licence, the allowed virtualization count is the count passed in, here 3.
        assertEquals(3, LicenseProperties.getAllowedVirtCount(none, 3));
    }

    @Test
    void trialVersionRuleComparesMajorAndMinorOnly() {
        // Parts are compared as numbers: 10 beats 9, although "10" sorts before "9" as text.
        assertTrue(LicenseUtil.isCurrentVersionGreaterThan("3.10.0", "3.9.5"));
        // Only major and minor count, so 3.10.2 against 3.10.1 is not greater.
        assertFalse(LicenseUtil.isCurrentVersionGreaterThan("3.10.2", "3.10.1"));
        assertTrue(LicenseUtil.isCurrentVersionGreaterThan("3.10.0", "0.0.0"));
    }

    @Test
    void storeLinksFoldNgIntoProAndPickTheCartOfTheModuleSet() {
        // An NG-only set gets the SoapUI Pro cart with the first flag true, so NG is sold as Pro.
        assertEquals(LicenseRenewalURL.CART_SOAP.getRenewalURL(true, false),
                LicenseUtil.getStoreLinkForModules(true, LicensedModule.SoapUING));
        // ServiceV together with LoadUI picks the combined cart, whatever order the modules are
        // passed in.
        assertEquals(LicenseRenewalURL.CART_LOADUI_SERVICEV.getRenewalURL(false, false),
                LicenseUtil.getStoreLinkForModules(false, LicensedModule.ServiceV, LicensedModule.LoadUI));
    }
}
