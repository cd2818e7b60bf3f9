/*
 * Lets the user pick a .key or .zip licence file, validates and installs the licences in it, and
 * reinitialises the licence manager of each module that got a new licence. perform returns false
 * at once in a headless JVM. promptForLicenseIfNotPresent asks only when the module's licence is
 * not already valid, and it checks validity again after the install.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the user for a licence file when a licence is missing, and installs the licences in it.
 */
public final class EnterMissingLicenseAction {

    private static final Logger log = LoggerFactory.getLogger(EnterMissingLicenseAction.class);

    private EnterMissingLicenseAction() {
    }

    /**
     * @return whether a licence was installed (never without a user to ask)
     */
    public static boolean perform() {
        // Without a display, JFileChooser would throw a HeadlessException, so this returns before
        // any dialog is built.
        if (GraphicsEnvironment.isHeadless()) {
            log.info("No user to ask for a license file");
            return false;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select a license file");
        chooser.setFileFilter(new FileNameExtensionFilter("License files (*.key, *.zip)", "key", "zip"));
        // Cancelling or closing the chooser returns false without touching any licence.
        if (chooser.showOpenDialog(UISupport.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        return installLicenseFile(chooser.getSelectedFile());
    }

    /**
     * Errors are shown to the user and become false. True means at least one module received a new
     * licence, which need not be the module a caller is waiting for.
     */
    static boolean installLicenseFile(File file) {
        try {
            InstallationResult result = LicenseFileUtil.validateAndInstallLicensesFromFile(file, true);
            for (LicensedModule module : result.getModulesWithNewLicenses()) {
                // Listeners are notified so views pick up the new licence. If this throws for one
                // module, the catch below skips the remaining modules and returns false, even
                // though the files were already installed.
                LicenseManagerServiceFactory.getInstance().getLicenseManager(module).initLicenseSupport(true);
            }
            return !result.getModulesWithNewLicenses().isEmpty();
        } catch (IOException | InvalidLicenseException e) {
            UISupport.showLicenseError(e.getMessage());
            return false;
        }
    }

    /**
     * True when the module has a valid licence, asking for one first if it has none.
     */
    public static boolean promptForLicenseIfNotPresent(LicensedModule module) {
        if (LicenseManagerServiceFactory.getInstance().getLicenseManager(module).isLicenseValid()) {
            return true;
        }
        // perform may have installed a licence for some other module, so validity is checked again
        // rather than trusting its result.
        return perform() && LicenseManagerServiceFactory.getInstance().getLicenseManager(module).isLicenseValid();
    }
}
