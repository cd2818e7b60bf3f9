/*
 * Answers licence questions for one module by loading, on each call, either the floating licence
 * held in memory or the module's licence file verified through the protection adapter, then
 * judging validity from the start and expiration dates of the LicenseData built from it.
 * Installing, lending, returning, deactivating and activating change that state and then post
 * LicenseUpdatedMessage or LicenseLostMessage on the event bus. The instance also listens on that
 * bus for a new floating server address. initLicenseSupport is the common reload step, and the
 * install and SLM activation paths call it after the file or token changes. Version records in the
 * user preferences are written only once a licence is valid.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.StringUtils;
import com.jp.protection.pub.License;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Licence manager of one module. A licence counts when the module's licence file is installed and
 * the protection toolkit verifies it there, or when a floating licence server lent one; every
 * question is answered from the file as it is now, so an installed or removed licence takes effect
 * at once.
 */
public class LicenseManagerServiceImpl implements LicenseManagerService {

    private static final Logger log = LoggerFactory.getLogger(LicenseManagerServiceImpl.class);
    /**
     * System property that replaces the default base address in getTrialLink; the path is appended
     * directly, so the base needs a trailing slash.
     */
    private static final String LICENSE_SERVER_URL_PROPERTY = "licenseServerUrl";
    private static final String DEFAULT_LICENSE_SERVER_URL = "https://activation.examplesoft.example/";
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is more than an int can hold, so the L
     * keeps the product in long arithmetic.
     */
    private static final long THIRTY_DAYS_IN_MILLISECONDS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Shared by the managers of every module; the keys written through it are the enum constant
     * names of the modules.
     */
    private static final LicenseUserPreferences licenseUserPreferences = new LicenseUserPreferences();

    private final LicensedModule licensedModule;
    private final HeadlessProtectionLauncherAdapter protectionHelper;
    /**
     * Set only by installFloatingLicense and cleared only by checkInFloatingLicense; while it is
     * set it takes precedence over the licence file. It is volatile, so a change made on one
     * thread is seen by the next read on another.
     */
    private volatile License floatingLicense;
    /**
     * Kept only when setDownloadKey names this module; it enables getTrialLink and is logged when
     * a version is saved.
     */
    private volatile String downloadKey;

    public LicenseManagerServiceImpl(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
        this.protectionHelper = new HeadlessProtectionLauncherAdapter(licensedModule);
        // Each manager registers itself, so every one of them receives each
        // LicenseServerAddressMessage, and the handler below keeps only the messages for its own
        // module.
        EventBus.getEventBus().register(this);
    }

    /**
     * Whether a floating licence of this program is held by any module.
     */
    public static boolean floatingLicenseExists() {
        // Goes through the shared factory, so it creates the managers for any program module not
        // asked for yet; a manager counts only while it holds a lent licence in memory.
        return LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers().stream()
                .anyMatch(LicenseManagerService::isFloatingLicense);
    }

    @Handler
    public void licenseServerAddressChanged(LicenseServerAddressMessage message) {
        // Only the manager whose enum constant name matches the message takes the address; a
        // message for another module changes nothing here.
        if (licensedModule.name().equals(message.getLicensedModuleName())) {
            protectionHelper.setFloatingLicenseServerAddress(message.getAddress());
        }
    }

    private File licenseFile() {
        // A new File on each call, so a file installed or deleted since the last call is seen.
        return new File(licensedModule.getLicenseFilePath());
    }

    /**
     * The floating licence lent to this module, else the installed licence file if it verifies.
     */
    private License loadLicense() {
        // A lent licence wins even when a licence file is also installed.
        if (floatingLicense != null) {
            return floatingLicense;
        }
        // Without a file the toolkit is not asked at all; a missing file and a failed verification
        // both give null, but only the second is logged as unverifiable.
        if (!licenseFile().isFile()) {
            log.debug("No {} licence installed at {}", licensedModule, licenseFile());
            return null;
        }
        // The adapter's licence host verifies the installed file; null means it did not verify.
        License license = protectionHelper.getLicenseHost().getLicense();
        if (license == null) {
            log.debug("The {} licence at {} could not be verified", licensedModule, licenseFile());
        }
        return license;
    }

    @Override
    public boolean isLicenseValid() {
        // The licence is reloaded on each call, so the answer follows the file and the dates as
        // they are now.
        LicenseData licenseData = getLicenseData();
        if (licenseData == null) {
            return false;
        }
        Date now = new Date();
        Date start = licenseData.getLicenseStartDate();
        Date expiration = licenseData.getExpirationDate();
        // The start must be now or earlier and the expiration must be later than now; a missing
        // date does not limit its side. Example: start yesterday and expiration tomorrow give
        // true, while an expiration equal to now gives false.
        return (start == null || !start.after(now)) && (expiration == null || expiration.after(now));
    }

    @Override
    public boolean isLicensePresent() {
        // Presence does not verify the file: an unverifiable file still counts as present, while
        // isLicenseValid returns false for it.
        return floatingLicense != null || licenseFile().isFile();
    }

    @Override
    public ModuleLicenseInfo getLicenseInfo() {
        return getLicenseData();
    }

    @Override
    public LicenseData getLicenseData() {
        License license = loadLicense();
        // A new LicenseData wraps the licence on every call; the result is null when no licence is
        // lent and no file verifies.
        return license == null ? null : new LicenseData(licensedModule, license);
    }

    @Override
    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    @Override
    public LicensedModule getOriginLicensedModule() {
        LicenseData licenseData = getLicenseData();
        // Gives the module named in the licence itself, which can differ from this manager's
        // module; without a licence it falls back to this module.
        return licenseData == null ? licensedModule : licenseData.getLicensedModule();
    }

    @Override
    public boolean isFloatingLicense() {
        return floatingLicense != null;
    }

    @Override
    public String getFloatingLicenseServerAddress() {
        return protectionHelper.getFloatingLicenseServerAddress();
    }

    @Override
    public HeadlessProtectionLauncherAdapter getProtectionHelper() {
        return protectionHelper;
    }

    @Override
    public boolean installFloatingLicense() throws StartDateInFutureException, InvalidLicenseException {
        String address = getFloatingLicenseServerAddress();
        // A null or empty address is rejected before the toolkit is asked for anything.
        if (address == null || address.isEmpty()) {
            throw new InvalidLicenseException("No floating license server is set for " + licensedModule.getModernName());
        }
        // The toolkit asks the server for a licence; null means none was lent, which is reported
        // as false rather than as an error.
        License license = protectionHelper.getLicenseHost().getFloatingLicense(address);
        if (license == null) {
            log.info("The floating license server {} lent no {} license", address, licensedModule.getModernName());
            return false;
        }
        Date start = license.getStartDate();
        // A lent licence that starts after now is refused and not kept, so floatingLicense stays
        // as it was.
        if (start != null && start.after(new Date())) {
            throw new StartDateInFutureException("The floating license is valid from " + start, start);
        }
        // Stored only after the date check; from here on loadLicense returns it instead of the
        // file.
        floatingLicense = license;
        EventBus.getEventBus().post(new LicenseUpdatedMessage(licensedModule.name()));
        return true;
    }

    @Override
    public void checkInFloatingLicense() throws InvalidLicenseException {
        // Checking in when no licence is held is an error, not a no-op.
        if (floatingLicense == null) {
            throw new InvalidLicenseException("No floating " + licensedModule.getModernName() + " license is held");
        }
        // Only the in-memory reference is dropped; listeners are told the licence was deactivated.
        floatingLicense = null;
        EventBus.getEventBus().post(new LicenseLostMessage(licensedModule.name(), LicenseLostMessage.Reason.LICENSE_DEACTIVATED));
    }

    @Override
    public int deactivateLicense(boolean deleteLicenseFile) {
        // Returns 0 when no valid licence exists or when the licence is lent; lent licences are
        // returned through checkInFloatingLicense instead.
        if (!isLicenseValid() || isFloatingLicense()) {
            return 0;
        }
        // With deleteLicenseFile false the file stays and only the lost message is posted; a
        // failed delete returns 0 and posts nothing.
        if (deleteLicenseFile && !licenseFile().delete()) {
            log.warn("Could not delete the license file {}", licenseFile());
            return 0;
        }
        EventBus.getEventBus().post(new LicenseLostMessage(licensedModule.name(), LicenseLostMessage.Reason.LICENSE_DEACTIVATED));
        return 1;
    }

    @Override
    public void promptForLicenseInHeadlessMode() throws Exception {
        System.out.println("No valid " + licensedModule.getModernName() + " license found. Enter the path to your license file:");
        // Reads one line from standard input; quotes around a pasted path are stripped before
        // installing.
        String path = new Scanner(System.in).nextLine();
        installLicenseInHeadlessMode(StringUtils.removeSingleAndDoubleQuotes(path));
    }

    @Override
    public void installLicenseInHeadlessMode(String licenseFilePath) throws IOException, InvalidLicenseException {
        InstallationResult result = LicenseFileUtil.validateAndInstallLicensesFromFile(new File(licenseFilePath), true, licensedModule);
        // A result with nothing installed becomes an InvalidLicenseException naming the path.
        if (result.nothingInstalled()) {
            throw new InvalidLicenseException("No " + licensedModule.getModernName() + " license was installed from " + licenseFilePath);
        }
        // The reload comes first so the new file is verified and listeners are notified; the
        // version is saved afterwards because saving does nothing until a licence is valid.
        initLicenseSupport(true);
        saveVersionAndInstallationType();
    }

    @Override
    public void installTrialLicense() throws IOException, InvalidLicenseException {
        // Installs nothing itself: it reloads the licence already in place, then records the
        // version, which is only written for a valid licence.
        initLicenseSupport(true);
        saveTrialVersionAndInstallationType();
    }

    @Override
    public void beforeInstallation(LicensedModule module) throws IOException {
        // Backs up the given module's licence, which need not be this manager's module.
        BackupLicense.getInstance().createLicenseBackupForModule(module);
    }

    @Override
    public void setDownloadKey(String downloadKey, LicensedModule module) {
        // A key for another module is ignored.
        if (module == licensedModule) {
            this.downloadKey = downloadKey;
        }
    }

    @Override
    public void initLicenseSupport(boolean notifyListeners) throws IOException, InvalidLicenseException {
        // Checks the installed file and may also try the floating server.
        initLicenseSupport(notifyListeners, false);
    }

    /**
     * Loads the module's licence: the installed file, and unless only the file is to be checked,
     * a floating licence from the server set for this module. An installed file that does not verify
     * is an error.
     */
    @Override
    public void initLicenseSupport(boolean notifyListeners, boolean checkOnlyInstalledFile) throws IOException, InvalidLicenseException {
        // An installed file that the toolkit cannot verify stops the load here, before any
        // floating attempt; a missing file passes on.
        if (licenseFile().isFile() && protectionHelper.getLicenseHost().getLicense() == null) {
            throw new InvalidLicenseException("The " + licensedModule.getModernName() + " license in " + licenseFile() + " could not be verified");
        }
        // The server is asked only when no valid licence is loaded and an address is set, so a
        // valid file or a licence already held avoids a second loan.
        if (!checkOnlyInstalledFile && !isLicenseValid() && getFloatingLicenseServerAddress() != null) {
            try {
                installFloatingLicense();
            } catch (StartDateInFutureException e) {
                // Callers see a future start as an invalid licence; the message is kept but the
                // start date is dropped.
                throw new InvalidLicenseException(e.getMessage());
            }
        }
        // Listeners hear of an update only when a licence is valid after loading; a missing or
        // failed licence posts nothing.
        if (notifyListeners && isLicenseValid()) {
            EventBus.getEventBus().post(new LicenseUpdatedMessage(licensedModule.name()));
        }
    }

    /**
     * Records, for a valid licence, the version it was installed in: as the trial version for a
     * trial, otherwise as the version of the pro licence. Trial offers read these.
     */
    @Override
    public void saveVersionAndInstallationType() {
        LicenseData licenseData = getLicenseData();
        if (licenseData == null || !isLicenseValid()) {
            return;
        }
        if (licenseData.isTrial()) {
            // The preference key is the enum constant name, not the display name.
            licenseUserPreferences.setTrialVersion(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
        } else {
            licenseUserPreferences.setVersionForProLicense(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
        }
        // The download key is only logged here, not stored.
        if (downloadKey != null) {
            log.info("{} license installed with download key {}", licensedModule, downloadKey);
        }
    }

    @Override
    public void saveTrialVersionAndInstallationType() {
        // The type of the loaded licence, not the name of this method, decides whether the trial
        // or the pro record is written.
        saveVersionAndInstallationType();
    }

    @Override
    public boolean hasProExpiredRecently() {
        LicenseData licenseData = getLicenseData();
        // Professional means a known type other than trial, so a licence with no type counts as
        // neither pro nor trial here.
        return licenseData != null && licenseData.isProfessional() && expiredRecently(licenseData);
    }

    @Override
    public boolean hasTrialExpiredRecently() {
        LicenseData licenseData = getLicenseData();
        return licenseData != null && licenseData.isTrial() && expiredRecently(licenseData);
    }

    /**
     * Expired within the last thirty days.
     */
    private static boolean expiredRecently(ModuleLicenseInfo licenseInfo) {
        Date expiration = licenseInfo.getExpirationDate();
        long now = System.currentTimeMillis();
        // The window holds an expiration at or before now and strictly after now minus
        // 2,592,000,000 ms. Example: expired 10 days ago gives true, expired exactly 30 days ago
        // gives false, and not yet expired gives false.
        return expiration != null && expiration.getTime() <= now
                && expiration.getTime() > now - THIRTY_DAYS_IN_MILLISECONDS;
    }

    @Override
    public boolean reserveLicenseExists() {
        return getReservedLicenseStartDate() != null;
    }

    @Override
    public Date getReservedLicenseStartDate() {
        LicenseData licenseData = getLicenseData();
        Date start = licenseData == null ? null : licenseData.getLicenseStartDate();
        // A licence with no start date, or one that has already started, gives null, so only a
        // start still in the future counts as reserved.
        return start != null && start.after(new Date()) ? start : null;
    }

    /**
     * A renewal goes only over a valid licence that is not a trial.
     */
    @Override
    public boolean canRenew() {
        return isLicenseValid() && !getLicenseData().isTrial();
    }

    @Override
    public LicenseActivationResult activateLicenseOnline(Customer customer, LicensedModule module) {
        if (module != licensedModule) {
            // A request for another module is forwarded to that module's manager from the shared
            // factory, so the answer comes from the matching licence.
            return LicenseManagerServiceFactory.getInstance().getLicenseManager(module).activateLicenseOnline(customer, module);
        }
        // Activation needs a verified licence first; without one the result is built without
        // asking the toolkit.
        if (loadLicense() == null) {
            return new LicenseActivationResult(false, false, "No verified " + licensedModule.getModernName() + " license to activate",
                    LicenseActivationResult.NO_ANSWER);
        }
        return activationResult(protectionHelper.getLicenseHost().activateOnline(customer));
    }

    @Override
    public LicenseActivationResult completeOfflineActivation(byte[] activationKey) {
        if (loadLicense() == null) {
            return new LicenseActivationResult(false, false, "No verified " + licensedModule.getModernName() + " license to activate",
                    LicenseActivationResult.NO_ANSWER);
        }
        return activationResult(protectionHelper.getLicenseHost().completeOfflineActivation(activationKey));
    }

    /**
     * The toolkit answers with its refusal, or null when the licence is activated.
     */
    private LicenseActivationResult activationResult(String refusal) {
        // A refusal text becomes a failed SERVER_ANSWERED result that carries the text; success
        // carries an empty message and posts an update.
        if (refusal != null) {
            return new LicenseActivationResult(false, false, refusal, LicenseActivationResult.SERVER_ANSWERED);
        }
        EventBus.getEventBus().post(new LicenseUpdatedMessage(licensedModule.name()));
        return new LicenseActivationResult(true, false, "", LicenseActivationResult.SERVER_ANSWERED);
    }

    /**
     * Locks this module's licence in the user's SLM account to this machine, once logged in.
     */
    @Override
    public void activateLicense() {
        TokenManager tokenManager = LicenseManagerServiceFactory.getInstance().getTokenManager();
        // Without a token manager on the factory nothing is acquired.
        if (tokenManager == null) {
            log.info("Not logged in to the license server; no {} license activated", licensedModule.getModernName());
            return;
        }
        try {
            tokenManager.acquireLicense(licensedModule);
            // Reloads after acquiring so the new licence is verified and listeners are notified;
            // failures are logged rather than thrown.
            initLicenseSupport(true);
        } catch (IOException | TokenException | InvalidLicenseException e) {
            log.error("Failed to activate the {} license: {}", licensedModule.getModernName(), e.getMessage());
        }
    }

    @Override
    public String getOfflineActivationMessage(LicensedModule module) {
        if (module != licensedModule) {
            // Forwarded to the matching module's manager, as for online activation.
            return LicenseManagerServiceFactory.getInstance().getLicenseManager(module).getOfflineActivationMessage(module);
        }
        if (loadLicense() == null) {
            // An unverified licence, or a toolkit that gives no request, yields an empty string
            // rather than null.
            return "";
        }
        String request = protectionHelper.getLicenseHost().getOfflineActivationRequest();
        return request == null ? "" : request;
    }

    @Override
    public URL getTrialLink() {
        // Without a download key there is no trial link.
        if (downloadKey == null) {
            return null;
        }
        try {
            // With the property unset and a key K, the address is the default base followed by
            // external_trial?downloadKey=K; the key is appended as given, without URL encoding.
            return new URL(System.getProperty(LICENSE_SERVER_URL_PROPERTY, DEFAULT_LICENSE_SERVER_URL) + "external_trial?downloadKey=" + downloadKey);
        } catch (MalformedURLException e) {
            log.error("Invalid trial download link: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public String getRelatedLicenseMessage() {
        LicensedModule origin = getOriginLicensedModule();
        // Empty when the licence names this module or there is no licence; otherwise it names the
        // module whose licence covers this one.
        return origin == licensedModule ? "" : "Included in the " + origin.getModernName() + " license";
    }
}
