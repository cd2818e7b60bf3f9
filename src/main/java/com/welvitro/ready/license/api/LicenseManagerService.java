package com.welvitro.ready.license.api;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.StartDateInFutureException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;

import dev.entities.Customer;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

/**
 * Licence state of one licensed module, and the ways to install, check in or release it.
 */
public interface LicenseManagerService {

    boolean isLicenseValid();

    /**
     * A licence file is installed, whether or not it could be verified.
     */
    boolean isLicensePresent();

    ModuleLicenseInfo getLicenseInfo();

    LicenseData getLicenseData();

    LicensedModule getLicensedModule();

    /**
     * The module asked for; a licence of another module (a bundle) may serve it.
     */
    LicensedModule getOriginLicensedModule();

    boolean isFloatingLicense();

    String getFloatingLicenseServerAddress();

    HeadlessProtectionLauncherAdapter getProtectionHelper();

    boolean installFloatingLicense() throws StartDateInFutureException, InvalidLicenseException, IOException;

    void checkInFloatingLicense() throws InvalidLicenseException, IOException;

    /**
     * @return non-zero when the licence was deactivated
     */
    int deactivateLicense(boolean deleteLicenseFile);

    void promptForLicenseInHeadlessMode() throws Exception;

    void installLicenseInHeadlessMode(String licenseFilePath) throws IOException, InvalidLicenseException;

    void installTrialLicense() throws IOException, InvalidLicenseException;

    void beforeInstallation(LicensedModule licensedModule) throws IOException;

    void setDownloadKey(String downloadKey, LicensedModule licensedModule);

    void initLicenseSupport(boolean notifyListeners) throws IOException, InvalidLicenseException;

    void initLicenseSupport(boolean notifyListeners, boolean checkOnlyInstalledFile) throws IOException, InvalidLicenseException;

    void saveVersionAndInstallationType();

    void saveTrialVersionAndInstallationType();

    boolean hasProExpiredRecently();

    boolean hasTrialExpiredRecently();

    boolean reserveLicenseExists();

    Date getReservedLicenseStartDate();

    boolean canRenew();

    /**
     * Activates the installed licence at the activation server.
     */
    LicenseActivationResult activateLicenseOnline(Customer customer, LicensedModule licensedModule);

    /**
     * Activates the installed licence of this module through the user's licence account (SLM).
     */
    void activateLicense();

    LicenseActivationResult completeOfflineActivation(byte[] activationKey);

    /**
     * The request to send for an offline activation of the module's installed licence; empty when
     * there is no licence to activate.
     */
    String getOfflineActivationMessage(LicensedModule licensedModule);

    /**
     * Where this module's trial licence is downloaded from; null without a download key.
     */
    URL getTrialLink();

    /**
     * Which other licence this module's licence comes with (a bundle), empty when none.
     */
    String getRelatedLicenseMessage();
}
