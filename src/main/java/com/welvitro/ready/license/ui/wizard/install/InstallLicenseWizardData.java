/*
 * Mutable state shared by the install-license wizard and all its steps, exposed as public fields.
 * InstallLicenseWizard.init fills the mode, modules, license path and source; the step provider
 * may override the source and activation method; the steps write paths and choices as the user
 * goes. The constructor starts a ping of the activation server in the background, whose result is
 * read through a Future.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.PingJProdLicenseServerTask;
import com.welvitro.ready.license.ui.beans.UserData;
import com.welvitro.ready.license.ui.views.ActivationMethod;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.wizard.sdk.BaseWizardData;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;

public class InstallLicenseWizardData extends BaseWizardData {

    private static final String homeDir = System.getProperty("user.home");

    /**
     * The user's Downloads folder, for example "/home/u" + separator + "Downloads"; it serves both
     * as the file dialog's start location and as the hint text of the activation file field.
     */
    public static final String defaultLicensePath = homeDir + File.separator + "Downloads";

    public final LicenseUserPreferences licenseUserPreferences = new LicenseUserPreferences();

    public final UserPreferences userPreferences = new UserPreferences();

    public final UserData userData = userPreferences.getUserData();

    public final BackupLicense backupLicense = BackupLicense.getInstance();

    public final ReadyApiEventBus eventBus = EventBus.getEventBus();

    public final ProtectionProxyHandler protectionProxyHandler = new ProtectionProxyHandler();

    public final ProxyInformation proxyInformation = protectionProxyHandler.getProxyInformation();

    /**
     * get() on this Future blocks until the background ping finishes.
     */
    public final Future<Boolean> isActivationServerAvailable;

    public InstallLicenseMode installLicenseMode;

    public List<LicensedModule> licensedModules;

    public LicensedModule licensedModule;

    public LicenseSource licenseSource;
    public String licenseFilePath;

    public boolean useFloatingServerProxy = false;
    /**
     * Read once from user preferences when the data object is created.
     */
    public String floatingLicenseServerUrl = userPreferences.getFloatingLicenseServerUrl();

    public ActivationMethod activationMethod;
    /**
     * Set both by the browse button and by every edit in the activation file field, so it can hold
     * hint text or partial input.
     */
    public String activationFilePath;

    public File pendingOfflineActivationLicenseFile;
    public String pendingOfflineActivationLicenseId;
    /**
     * Set to true by the step provider for both pending-activation modes.
     */
    public boolean isLicenseFileInstalled;

    public InstallLicenseWizardData(Logger log) {
        super(log);
        // Submitted from the constructor so the ping runs while the user moves through the wizard.
        isActivationServerAvailable = ThreadPools.getThreadPool().submit(new PingJProdLicenseServerTask(log));
    }

}
