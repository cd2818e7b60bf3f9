/*
 * Static helpers for license state. They read license data through LicenseManagerService and
 * ModuleLicenseInfo, compare the dotted version strings stored in the shared
 * licenseUserPreferences against READY_API_VERSION, and build store, support and trial-download
 * URLs. The version checks feed each other: getHighestLicensedVersion picks the newer of the
 * recorded trial and pro versions, and isTrialActivationAvailable compares that with the current
 * version. tryToGetLicense then either starts a trial or opens a store link chosen from
 * RENEWAL_URLS_BY_MODULES and records an analytics event. Loops over modules return on the first
 * match.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.jp.protection.pub.License;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.util.ReadyTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.eviware.soapui.support.StringUtils.sameText;
import static com.welvitro.ready.core.ReadyApiCoreModule.READY_API_VERSION;
import static com.welvitro.ready.license.action.AbstractLicenseUpdateAction.LICENSE_SERVER_URL;
import static com.welvitro.ready.license.protection.LicensedModule.LoadUI;
import static com.welvitro.ready.license.protection.LicensedModule.ReadyAPIBundle;
import static com.welvitro.ready.license.protection.LicensedModule.ServiceV;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUING;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUIPro;
import static com.welvitro.ready.license.protection.LicensedModule.getReadyApiLicensedModules;

public class LicenseUtil {

    /**
     * Name of a system property. When it is set to "true" (in any letter case, because
     * Boolean.valueOf is used), both email-domain checks return false before reading any email.
     */
    public static final String IGNORE_SMARTBEAR_LICENSE_CHECK = "ignore.smartbear.analytics.check";

    private static final long ONE_MINUTE_IN_MILLISECONDS = 1000 * 60;
    public static final long FIVE_MINUTES_IN_MILLISECONDS = ONE_MINUTE_IN_MILLISECONDS * 5;
    /**
     * The factors are multiplied as int, but 3,600,000 fits easily; the day and week values are
     * multiplied as long because ONE_HOUR_IN_MILLISECONDS is already long.
     */
    public static final long ONE_HOUR_IN_MILLISECONDS = 1000 * 60 * 60;
    public static final long ONE_DAY_IN_MILLISECONDS = ONE_HOUR_IN_MILLISECONDS * 24;
    public static final long SEVEN_DAYS_IN_MILLISECONDS = ONE_DAY_IN_MILLISECONDS * 7;
    public static final long THIRTY_DAYS_IN_MILLISECONDS = ONE_DAY_IN_MILLISECONDS * 30;
    public static final int TRIAL_DURATION_IN_DAYS = 14;

    //keys for getting license parameters
    public static final String LICENSE_PROPERTY_EMAIL = "EMail";
    public static final String LICENSE_PROPERTY_USER = "User";
    public static final String LICENSE_PROPERTY_FIRST_NAME = "pr.firstName";
    public static final String LICENSE_PROPERTY_LAST_NAME = "pr.lastName";
    public static final String LICENSE_PROPERTY_SALES_FORCE_ID = "SalesForceID";
    public static final String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
    public static final String LICENSE_PROPERTY_COMPANY = "Company";
    public static final String LICENSE_PROPERTY_PRODUCT_ID = "ProductID";
    public static final String LICENSE_PROPERTY_SKIP_INTERACTION = "SkipUserInteraction";

    public static final String LICENSE_PROPERTY_TIMEOUT = "licenseTimeout";

    public static final int LICENSE_DEFAULT_TIMEOUT = -1;
    public static final String REGEX_DOT = "\\.";

    public static final String SECURITY_ALGORITHM_RSA_512 = "RSA - SunJCE - 512";

    /**
     * Shared, mutable preferences store. Every trial and pro version lookup in this class reads
     * through this one instance, so replacing it changes all of them.
     */
    public static LicenseUserPreferences licenseUserPreferences = new LicenseUserPreferences();
    private static final String VENDOR_EMAIL_DOMAIN = "@vendor.example";
    /**
     * Maps an unordered set of modules to its store cart URL; filled once in the static block and
     * only read after that.
     */
    private static final Map<Set<LicensedModule>, LicenseRenewalURL> RENEWAL_URLS_BY_MODULES = new HashMap<>();
    private static Logger LOG = LoggerFactory.getLogger(LicenseUtil.class);

    static {
        // Keys are sets, so lookup goes by set equality and the order of elements does not matter:
        // {LoadUI, SoapUIPro} finds the same entry as {SoapUIPro, LoadUI}.
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Collections.singletonList(SoapUIPro)), LicenseRenewalURL.CART_SOAP);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Collections.singletonList(LoadUI)), LicenseRenewalURL.CART_LOADUI);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Collections.singletonList(ServiceV)), LicenseRenewalURL.CART_SERVICEV);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Arrays.asList(SoapUIPro, LoadUI)), LicenseRenewalURL.CART_SOAP_LOADUI);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Arrays.asList(SoapUIPro, ServiceV)), LicenseRenewalURL.CART_SOAP_SERVICEV);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Arrays.asList(LoadUI, ServiceV)), LicenseRenewalURL.CART_LOADUI_SERVICEV);
        RENEWAL_URLS_BY_MODULES.put(new LinkedHashSet<>(Arrays.asList(SoapUIPro, LoadUI, ServiceV)), LicenseRenewalURL.CART_SOAP_LOADUI_SERVICEV);
    }

    /**
     * Checks license type and returns it as "ProductLevel"
     * in order to work properly with old LM API
     *
     * @return license level from license type property
     */
    public static LicenseType extractLicenseType(License license) {
        // The stored type is lowercased before valueOf, so it must match a ProtectionLicenseType
        // constant name in that form. A missing property falls back to "", and valueOf throws
        // IllegalArgumentException for "" or for any unknown text.
        return ProtectionLicenseType.getOldLicenseType(
                ProtectionLicenseType.valueOf(
                        license.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "").toLowerCase()
                )
        );
    }

    public static long getDaysUntilExpiration(ModuleLicenseInfo licenseInfo) {
        // TimeUnit.convert truncates toward zero, so 36 hours left gives 1, and a date 36 hours in
        // the past gives -1.
        return TimeUnit.DAYS.convert(licenseInfo.getExpirationDate().getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
    }

    public static String getStoreLinkForModules(boolean forTrial, LicensedModule... licensedModules) {
        // A LinkedHashSet drops duplicate modules. SoapUING is then swapped for SoapUIPro, so both
        // share the SoapUIPro carts. Example: (LoadUI, SoapUING) becomes {LoadUI, SoapUIPro},
        // which finds CART_SOAP_LOADUI.
        LinkedHashSet<LicensedModule> modules = new LinkedHashSet<>(Arrays.asList(licensedModules));
        if(modules.contains(SoapUING)){
            modules.remove(SoapUING);
            modules.add(SoapUIPro);
        }
        // The renewal URL depends on whether this is for a trial and on whether the token manager
        // already holds at least one valid license.
        return RENEWAL_URLS_BY_MODULES.get(modules).getRenewalURL(
                forTrial,
                DefaultTokenManager.getInstance().hasAtLeastOneValidLicense()
        );
    }

    /**
     * True only for a valid, professional license whose expiration date is earlier than now plus
     * 30 days. A date already in the past also counts while the service still reports the license
     * as valid.
     */
    public static boolean proLicenseExpires(LicenseManagerService licenseManagerService) {
        if(licenseManagerService.isLicenseValid()){
            ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
            final Date daysBeforeExpireDate = new Date(System.currentTimeMillis() + THIRTY_DAYS_IN_MILLISECONDS);
            final Date expirateDate = licenseInfo.getExpirationDate();

            if (licenseInfo.isProfessional() && expirateDate.before(daysBeforeExpireDate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean trialLicenseExists(LicenseManagerService licenseManagerService) {
        // A null info is checked first so that isTrial is never called on null.
        ModuleLicenseInfo moduleLicenseInfo = licenseManagerService.getLicenseInfo();
        if(moduleLicenseInfo == null){
            return false;
        }

        if (licenseManagerService.isLicenseValid() && moduleLicenseInfo.isTrial()){
            return true;
        }
        return false;
    }

    public static String getTrialSupportLink(LicensedModule bundle) {
        return wrapInMoreInformationLink(buildModuleSupportLink(bundle));
    }

    public static String getCommonSupportLink() {
        return wrapInMoreInformationLink(getTroubleshootingUrl());
    }

    /**
     * Prefixes two HTML line breaks and wraps the URL in an anchor with fixed text; the URL is
     * inserted as given, with no escaping.
     */
    private static String wrapInMoreInformationLink(String url) {
        return new StringBuilder("<br><br><a href=\"")
                .append(url)
                .append("\">More information</a>")
                .toString();
    }

    private static String getTroubleshootingUrl() {
        return new StringBuilder("https://support.vendor.example/readyapi/docs/general-info/licensing/troubleshooting/index.html?version=").append(READY_API_VERSION).toString();
    }

    /**
     * With no module, returns the plain trial-activation URL under a fixed module name. Otherwise
     * it adds flags saying whether the recorded trial and pro versions share major and minor
     * numbers with the running version.
     */
    private static String buildModuleSupportLink(LicensedModule licensedModule) {
        if(licensedModule == null){
            return buildTrialActivationUrl("ReadyAPI");
        }else {
            boolean trialInstalled = isVersionCompatible(getTrialVersionOf(licensedModule));
            boolean proInstalled = isVersionCompatible((getProLicenseVersionOf(licensedModule)));
            return buildSupportUrl(licensedModule.getModernName(), trialInstalled, proInstalled);
        }
    }

    private static String buildTrialActivationUrl(final String moduleName) {
        // All whitespace is removed from the module name so it can sit in the query string, e.g.
        // "A B" becomes "AB".
        return new StringBuilder("https://support.vendor.example/readyapi/docs/general-info/licensing/activate/trial/index.html?module=").append(moduleName.replaceAll("\\s", "")).append("&version=").append(READY_API_VERSION).toString();
    }

    private static String buildSupportUrl(final String moduleName, final boolean trialInstalled, final boolean proInstalled) {
        return new StringBuilder().append(buildTrialActivationUrl(moduleName)).append("&trial=").append(trialInstalled ? "installed" : "notInstalled").append("&pro=").append(proInstalled ? "installed" : "notInstalled").toString();
    }

    /**
     * Equal strings match at once. Otherwise only the first two dot-separated numbers are
     * compared, so "3.10.1" and "3.10.0" count as compatible. Both strings must hold at least two
     * numeric components, or parsing fails.
     */
    private static boolean isVersionCompatible(String trialReadyAPI) {
        final String currentVersion = READY_API_VERSION;
        if (currentVersion.equals(trialReadyAPI)) {
            return true;
        } else {
            final int firstComponentOfCurrentVersion = getMajorVersion(currentVersion);
            final int secondComponentOfCurrentVersion = getMinorVersion(currentVersion);
            final int firstComponentOfGivenVersion = getMajorVersion(trialReadyAPI);
            final int secondComponentOfGivenVersion = getMinorVersion(trialReadyAPI);
            return firstComponentOfCurrentVersion == firstComponentOfGivenVersion && secondComponentOfCurrentVersion == secondComponentOfGivenVersion;
        }
    }

    private static int getMajorVersion(final String currentVersion) {
        // The dot is escaped in REGEX_DOT because split takes a regular expression.
        return Integer.parseInt(currentVersion.split(REGEX_DOT)[0]);
    }

    private static int getMinorVersion(final String currentVersion) {
        return Integer.parseInt(currentVersion.split(REGEX_DOT)[1]);
    }

    /**
     * Compares major first, then minor only when the majors are equal; later components are
     * ignored. So "3.10.2" against "3.10.1" gives false, and "3.9" against "2.20" gives true
     * because 3 > 2.
     */
    public static boolean isCurrentVersionGreaterThan(String currentVersion, String givenVersion) {
        if (currentVersion.equals(givenVersion)) {
            return false;
        }

        int firstComponentOfCurrentVersion = getMajorVersion(currentVersion);
        int secondComponentOfCurrentVersion = getMinorVersion(currentVersion);
        int firstComponentOfGivenVersion = getMajorVersion(givenVersion);
        int secondComponentOfGivenVersion = getMinorVersion(givenVersion);

        boolean isFirstComponentGreater = firstComponentOfCurrentVersion > firstComponentOfGivenVersion;
        boolean isSecondComponentGreater = (firstComponentOfCurrentVersion == firstComponentOfGivenVersion) && (secondComponentOfCurrentVersion > secondComponentOfGivenVersion);

        return (isFirstComponentGreater || isSecondComponentGreater);
    }

    private static String getTrialVersionOf(LicensedModule licensedModule) {
        return licenseUserPreferences.getTrialVersion(licensedModule.name());
    }

    private static String getProLicenseVersionOf(LicensedModule licensedModule) {
        return licenseUserPreferences.getVersionForProLicense(licensedModule.name());
    }

    /**
     * Result ladder: BASE when the service is null or the license is invalid, TRIAL when the info
     * reports a trial, and PRO in every other valid case, including a null info.
     */
    public static ModuleLicenseType getModuleLicenseType(LicenseManagerService licenseManagerService) {
        if(licenseManagerService != null && licenseManagerService.isLicenseValid()){
            ModuleLicenseInfo info = licenseManagerService.getLicenseInfo();
            if(info != null && info.isTrial()){
                return ModuleLicenseType.TRIAL;
            }
            return ModuleLicenseType.PRO;
        }
        return ModuleLicenseType.BASE;
    }

    public static boolean hasActivationWithSBemail() {

        // The user-entered email is checked before the stored activation emails. Each is
        // lowercased, so the domain suffix matches in any letter case.
        Boolean ignoreVendorCheck = Boolean.valueOf(System.getProperty(IGNORE_SMARTBEAR_LICENSE_CHECK));
        if (ignoreVendorCheck) {
            return false;
        }

        // check user input first
        String userEmail = new UserPreferences().getUserData().getEmail();
        if (userEmail.toLowerCase().endsWith(VENDOR_EMAIL_DOMAIN)) {
            return true;
        }

        for (String email : licenseUserPreferences.getActivationEmails()) {
            if (email.toLowerCase().endsWith(VENDOR_EMAIL_DOMAIN)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans every LicensedModule value and checks the email of each valid license. Any exception
     * raised for one module, such as a missing manager or info, is swallowed, and the scan goes on
     * to the next module.
     */
    public static boolean hasLicenseWithSBemail() {

        Boolean ignoreVendorCheck = Boolean.valueOf(System.getProperty(IGNORE_SMARTBEAR_LICENSE_CHECK));
        if (ignoreVendorCheck) {
            return false;
        }

        LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
        for (LicensedModule module : LicensedModule.values()) {
            try {
                LicenseManagerService licenseManagerService = licenseService.getLicenseManager(module);
                if (licenseManagerService.isLicenseValid()) {
                    String licensedEmail = licenseManagerService.getLicenseInfo().getEmail();
                    if (licensedEmail.toLowerCase().endsWith(VENDOR_EMAIL_DOMAIN)) {
                        return true;
                    }
                }
            } catch (Exception ignored) { }
        }

        return false;
    }

    public static String getHostName(HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro licenseHost) {
        try {
            return licenseHost.getContext().getHostName();
        } catch (UnknownHostException e) {
            // Host lookup failure is turned into a fixed placeholder, so callers always get a
            // string.
            return "<UNKNOWN HOST>";
        }
    }

    /**
     * Only floating-license managers are checked. Matching is a case-insensitive substring test of
     * the server address within the whole URL text, so a URL that contains the address in its path
     * also matches.
     */
    public static boolean isFloatingLicenseServerHost(URL url) {
        return LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers().stream()
                .filter(LicenseManagerService::isFloatingLicense)
                .anyMatch(service -> {
                    String floatingLicenseServerAddress = service.getProtectionHelper().getFloatingLicenseServerAddress();
                    return url.toString().toLowerCase().contains(floatingLicenseServerAddress.toLowerCase());
                });
    }

    private static void startTrial(LicensedModule module) {
        StartTrialAction action = new StartTrialAction();
        // The trial is started for this single module, within the current workspace.
        StartTrialAction.Parameters parameters = new StartTrialAction.Parameters(Collections.singletonList(module));
        action.perform(ApplicationEnvironment.getWorkspace(), parameters);
    }

    public static void acquirePro(LicensedModule module, String actionSource) {
        // The store is opened first; the analytics event then records both where the request came
        // from and which URL was opened.
        String storeLink = buildStoreLink(module);

        ReadyTools.openURL(storeLink);
        Analytics.trackAction(
                ReadyApiActions.SHOW_STORE,
                "Source", actionSource,
                "URL", storeLink
        );
    }

    private static String buildStoreLink(LicensedModule module) {
        String trialVersion = licenseUserPreferences.getTrialVersion(module.name());
        String versionForProLicense = licenseUserPreferences.getVersionForProLicense(module.name());

        // Treated as a trial link only when the recorded trial version differs from "0.0.0" and
        // the pro version equals it.
        boolean isTrial = !"0.0.0".equals(trialVersion) && "0.0.0".equals(versionForProLicense);
        return getStoreLinkForModules(isTrial, module);
    }

    public static Boolean isTrialActivationAvailable(LicensedModule module) {
        // SoapUING is handled as SoapUIPro. For the three bundled modules, a trial is offered only
        // if the current version is newer than both the module's own recorded versions and those
        // of ReadyAPIBundle. Any other module is checked only against itself.
        LicensedModule moduleToOperate = module.equals(SoapUING) ? SoapUIPro : module;
        if(Arrays.asList(SoapUIPro, LoadUI, ServiceV).contains(moduleToOperate)){
            return isCurrentVersionNewerThanLicensed(moduleToOperate) && isCurrentVersionNewerThanLicensed(ReadyAPIBundle);
        }
        return isCurrentVersionNewerThanLicensed(module);
    }

    private static boolean isCurrentVersionNewerThanLicensed(LicensedModule module){
        String highestLicensedVersion = getHighestLicensedVersion(module);
        return isCurrentVersionGreaterThan(READY_API_VERSION, highestLicensedVersion);
    }

    /**
     * A null on either side returns the other side, which may itself be null. Parts are compared
     * as numbers, not text: trial "3.8.0" against pro "3.10.0" has equal majors, then 8 < 10, so
     * the pro version is returned. A tie on both major and minor returns the trial version.
     */
    private static String getHighestLicensedVersion(LicensedModule module) {
        String trialVersion = getTrialVersionOf(module);
        String proVersion = getProLicenseVersionOf(module);
        if (trialVersion == null) {
            return proVersion;
        }
        if (proVersion == null) {
            return trialVersion;
        }

        String[] trialSplit = trialVersion.split(REGEX_DOT);
        String[] proSplit = proVersion.split(REGEX_DOT);

        int trialMajor = Integer.valueOf(trialSplit[0]);
        int proMajor = Integer.valueOf(proSplit[0]);

        if (trialMajor != proMajor) {
            return trialMajor > proMajor ? trialVersion : proVersion;
        }

        int trialMinor = Integer.valueOf(trialSplit[1]);
        int proMinor = Integer.valueOf(proSplit[1]);

        if (trialMinor != proMinor) {
            return trialMinor > proMinor ? trialVersion : proVersion;
        }

        return trialVersion;
    }

    /**
     * Trial availability comes first; when a trial cannot be started, the user is sent to the
     * store instead.
     */
    public static void tryToGetLicense(LicensedModule module, String actionSource) {
        if (isTrialActivationAvailable(module)) {
            startTrial(module);
        } else {
            acquirePro(module, actionSource);
        }
    }

    /**
     * A name matches by the enum constant name or the modern name, both compared exactly, or by
     * the bundle name when the module belongs to the bundle's module list.
     */
    public static boolean nameMatchesModule(String moduleName, LicensedModule module) {
        String moduleShortName = module.name();
        String modernName = module.getModernName();
        return moduleShortName.equals(moduleName) || modernName.equals(moduleName) || isReadyApiBundleMatch(moduleName, module);
    }

    private static boolean isReadyApiBundleMatch(String moduleName, LicensedModule module) {
        // sameText is used here instead of the exact equals used for the other two names.
        if (!(sameText(moduleName, ReadyAPIBundle.name()))) {
            return false;
        } else {
            for (LicensedModule licensedModule : getReadyApiLicensedModules()) {
                if (licensedModule.equals(module)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static URL getURLToDownloadTrial(String downloadKey) {
        // A null key yields null without building a URL. A malformed result is logged and also
        // returns null, so callers must handle null in both cases.
        if (downloadKey == null) {
            return null;
        }

        try {
            return new URL(LICENSE_SERVER_URL + "external_trial?downloadKey=" + downloadKey);
        } catch (MalformedURLException e) {
            LOG.error(e.getMessage(), e);
        }
        return null;
    }

    public static String fixedOrFloating(LicenseManagerService licenseService) {
        // "None" covers both missing info and a license that is not professional; only
        // professional licenses are reported as "Floating" or "Fixed".
        if (licenseService.getLicenseInfo() == null || !licenseService.getLicenseInfo().isProfessional()) {
            return "None";
        }
        return licenseService.isFloatingLicense() ? "Floating" : "Fixed";
    }

    /**
     * Null modules, a null factory instance and null managers are skipped rather than failing. The
     * method returns true for the first valid license whose info reports professional, and it does
     * not check the trial flag.
     */
    public static boolean isProNonTrialLicenseAvailable(LicensedModule... modules) {
        for (LicensedModule module : modules) {
            if(module == null) {
                continue;
            }

            LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
            if(licenseService == null){
                continue;
            }

            LicenseManagerService licenseManagerService = licenseService.getLicenseManager(module);
            if(licenseManagerService == null) {
                continue;
            }

            if (licenseManagerService.isLicenseValid()) {
                ModuleLicenseInfo moduleLicenseInfo = licenseManagerService.getLicenseInfo();
                if(moduleLicenseInfo != null && moduleLicenseInfo.isProfessional()){
                    return true;
                }
            }
        }

        return false;
    }

    public static ModuleType getModuleForLicense(LicensedModule licensedModule) {
        // SoapUING and SoapUIPro both map to SOAPUI_NG. Any other constant, ReadyAPIBundle
        // included, throws IllegalArgumentException with the module's modern name in the message.
        switch(licensedModule) {
            case SoapUING:
            case SoapUIPro:
                return ModuleType.SOAPUI_NG;
            case LoadUI:
                return ModuleType.LOADUI_NG;
            case ServiceV:
                return ModuleType.SERVICE_V;
            default:
                throw new IllegalArgumentException(String.format("No module matching the %s license.", licensedModule.getModernName()));
        }
    }
}
