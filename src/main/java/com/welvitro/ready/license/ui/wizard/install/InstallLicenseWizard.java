/*
 * Runs the install-license wizard and handles what comes after it. init fills the shared wizard
 * data from a single module or from every licensed module with an SLM product, and doExecute runs
 * a DefaultWizard fed by InstallLicenseStepProvider. When the wizard returns false, the backup
 * license is reverted, and licenses are rechecked once the wizard ends. A static counter makes
 * execute return false at once while activateInstalledLicense is running, and the
 * installation-dialog flag on LicenseManagerAction tracks whether a wizard is open.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.wizard.sdk.DefaultWizard;
import com.welvitro.ready.slm.SlmProduct;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallLicenseWizard {

    private final static Logger log = LoggerFactory.getLogger(InstallLicenseWizard.class);

    private final static Dimension MINIMUM_SIZE = new Dimension(850, 300);

    /**
     * Creating the data object also submits the activation server ping, so each wizard instance
     * starts its own ping.
     */
    private final InstallLicenseWizardData wizardData = new InstallLicenseWizardData(log);
    private Dialog dialogOwner;

    /**
     * Number of activateInstalledLicense calls in progress; while it is above zero, execute does
     * nothing.
     */
    private static int pendingActivationCount = 0;

    /**
     * Installs a license for any licensed module.
     */
    public InstallLicenseWizard() {
        // A null module selects every licensed module whose SLM product is not None, with mode
        // ANY_MODULES_LICENSE.
        init(null, null, null, LicenseSource.DEFAULT, null);
    }

    /**
     * Activates an already installed license of the given module.
     */
    private InstallLicenseWizard(LicensedModule licensedModule, String licenseFilePath, InstallLicenseMode installLicenseMode) {
        // Used only by activateInstalledLicense, to open the wizard in a pending-activation mode
        // for a license that is already installed.
        init(null, licensedModule, licenseFilePath, LicenseSource.DEFAULT, installLicenseMode);
    }

    public InstallLicenseWizard(Dialog dialogOwner, LicensedModule licensedModule) {
        init(dialogOwner, licensedModule, "", LicenseSource.DEFAULT, null);
    }

    public InstallLicenseWizard(LicensedModule licensedModule, LicenseSource licenseSource) {
        init(null, licensedModule, "", licenseSource, null);
    }

    private void init(Dialog dialogOwner, LicensedModule licensedModule, String licenseFilePath, LicenseSource licenseSource, InstallLicenseMode installLicenseMode) {
        List<LicensedModule> licensedModules = new ArrayList<>();
        if (licensedModule == null) {
            for (LicensedModule module : LicenseManagerServiceFactory.getInstance().getLicensedModules()) {
                if (module.getSlmProduct() != SlmProduct.None) {
                    licensedModules.add(module);
                }
            }
            wizardData.installLicenseMode = InstallLicenseMode.ANY_MODULES_LICENSE;
            wizardData.licensedModule = null;
        } else {
            licensedModules.add(licensedModule);
            // A specific module cannot be combined with ANY_MODULES_LICENSE; a null mode falls
            // back to MODULE_LICENSE on the next line.
            if (installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE) {
                throw new IllegalStateException("Install License: Illegal install license mode.");
            }
            wizardData.installLicenseMode = installLicenseMode != null ? installLicenseMode : InstallLicenseMode.MODULE_LICENSE;
            wizardData.licensedModule = licensedModule;
        }
        wizardData.licensedModules = licensedModules;
        wizardData.licenseFilePath = licenseFilePath;
        wizardData.licenseSource = licenseSource;
        this.dialogOwner = dialogOwner;
    }

    /**
     * The inner finally releases the wizard even if execute throws, and the outer finally clears
     * the dialog flag afterward, so the flag stays true for the whole time the wizard exists.
     */
    private boolean doExecute() {
        LicenseManagerAction.setInstallationDialogOpened(true);
        DefaultWizard wizard = null;
        try {
            boolean result;
            try {
                if (dialogOwner != null) {
                    wizard = new DefaultWizard(dialogOwner, "Install License", MINIMUM_SIZE, wizardData);
                } else {
                    wizard = new DefaultWizard("Install License", MINIMUM_SIZE, wizardData);
                }
                wizard.setHideDisabledBackButton(true);
                wizard.addStepProvider(new InstallLicenseStepProvider(wizardData));
                result = wizard.execute();
                // A false result rolls back through the backup license whatever the steps changed.
                if (!result) {
                    cancel();
                }
            } finally {
                if (wizard != null) {
                    wizard.release();
                }
            }
            return result;
        } finally {
            LicenseManagerAction.setInstallationDialogOpened(false);
        }
    }

    /**
     * The check is skipped while the license manager is open.
     */
    private static void checkLicenses() {
        if (!LicenseManagerAction.isLicenseManagerOpened()) {
            LicenseManagerServiceFactory.getInstance().checkLicenses("");
        }
    }

    private void cancel() {
        if (wizardData.backupLicense != null) {
            wizardData.backupLicense.revert();
        }
    }

    /**
     * Returns false without showing anything while a pending activation runs; checkLicenses runs
     * in finally, so it also runs when doExecute throws.
     */
    public boolean execute() {
        if (pendingActivationCount > 0) {
            return false;
        }
        try {
            return doExecute();
        } finally {
            checkLicenses();
        }
    }

    /**
     * Calls doExecute directly rather than execute, because execute would see the counter already
     * incremented and return false. The lock attribute is stored only when the module's license is
     * valid after the wizard closes.
     */
    public static void activateInstalledLicense(LicensedModule licensedModule, String licenseFilePath, HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro licenseHost, boolean pendingOfflineActivation) {
        pendingActivationCount++;
        try {
            String licensedModuleName = licensedModule.getModernName();
            log.info("Activating installed license for {}", licensedModuleName);

            InstallLicenseMode installLicenseMode;
            if (pendingOfflineActivation) {
                log.info("Pending offline installation for {}", licensedModuleName);
                UISupport.showInfoMessage(String.format("You have a pending offline activation for the %s tool.\n\n" +
                        "To complete the activation you need to supply the file activation.key, which has been sent to you in an email.", licensedModuleName));
                installLicenseMode = InstallLicenseMode.PENDING_OFFLINE_ACTIVATION;
            } else {
                installLicenseMode = InstallLicenseMode.PENDING_ONLINE_ACTIVATION;
            }
            InstallLicenseWizard installLicenseWizard = new InstallLicenseWizard(licensedModule, licenseFilePath, installLicenseMode);
            installLicenseWizard.doExecute();

            if (LicenseManagerServiceFactory.getInstance().getLicenseManager(licensedModule).isLicenseValid()) {
                licenseHost.storeCurrentLockAttribute();
            }
        } finally {
            pendingActivationCount--;
            // doExecute has already cleared the flag; setting it to count > 0 turns it back on
            // while an enclosing activation is still in progress.
            LicenseManagerAction.setInstallationDialogOpened(pendingActivationCount > 0);
            checkLicenses();
        }
    }
}
