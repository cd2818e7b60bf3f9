/*
 * Exercises the install wizard's licence logic directly, filling InstallLicenseWizardData as the
 * wizard's steps would and then calling JProdLicenseLogic's commit methods. One test installs a
 * made-up licence file; the other asks for an offline activation request and then installs with an
 * activation file. Both must return false and leave no valid licence behind. user.home and the
 * licence server URL are overridden for the whole class and restored afterwards.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.ActivationMethod;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseMode;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseWizardData;
import com.welvitro.ready.license.ui.wizard.install.JProdLicenseLogic;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The install wizard's licence logic (what its steps commit) with the refusing toolkit: a licence
 * file and an offline activation both end refused.
 */
class LicenseInstallWizardTest {

    @TempDir
    static Path home;
    private static String userHome;

    @BeforeAll
    static void useTemporaryHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // Points the licence server at port 1 on the loopback interface, where nothing listens, so
        // any call to the server fails at once.
        System.setProperty("licenseServerUrl", "http://127.0.0.1:1/");
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
        // Cleared rather than restored, because the property was not set before the tests.
        System.clearProperty("licenseServerUrl");
    }

    /**
     * Builds the data a module-licence install would hold after its steps: one module, a source
     * and the chosen file path.
     */
    private static InstallLicenseWizardData wizardData(LicensedModule module, LicenseSource source, String licenseFile) {
        InstallLicenseWizardData data = new InstallLicenseWizardData(LoggerFactory.getLogger(LicenseInstallWizardTest.class));
        data.installLicenseMode = InstallLicenseMode.MODULE_LICENSE;
        data.licensedModule = module;
        // Copied into an ArrayList so the list stays mutable for code that changes it.
        data.licensedModules = new ArrayList<>(List.of(module));
        data.licenseSource = source;
        data.licenseFilePath = licenseFile;
        return data;
    }

    @Test
    void madeUpLicenseFileIsRefused() throws Exception {
        // Only a licence type line, with nothing that could verify.
        Path file = Files.writeString(home.resolve("servicev.key"), "LicenseType=commercial\n");
        InstallLicenseWizardData data = wizardData(LicensedModule.ServiceV, LicenseSource.FILE, file.toString());
        assertFalse(new JProdLicenseLogic(data).tryToInstallLicenseFromSelectedFile());
        // The refused file is not copied to the path where the ServiceV licence is read.
        assertFalse(Files.exists(Path.of(LicensedModule.ServiceV.getLicenseFilePath())));
    }

    @Test
    void offlineActivationGetsNoRequestAndItsActivationFileIsRefused() throws Exception {
        Path file = Files.writeString(home.resolve("loadui.key"), "x");
        InstallLicenseWizardData data = wizardData(LicensedModule.LoadUI, LicenseSource.FILE, file.toString());
        JTextArea request = new JTextArea();
        // No offline request is produced: the method returns false, the text area stays empty and
        // the pending licence id is left as an empty string.
        assertFalse(new JProdLicenseLogic(data).updateOfflineActivationMessage(request));
        assertEquals("", request.getText());
        assertEquals("", data.pendingOfflineActivationLicenseId);

        // Same data object, now switched to offline activation with a file of three bytes.
        data.activationMethod = ActivationMethod.OFFLINE;
        data.activationFilePath = Files.writeString(home.resolve("activate.key"), "key").toString();
        assertFalse(new JProdLicenseLogic(data).installAndActivateLicense());
        // LoadUI's manager still reports no valid licence after the failed install.
        assertFalse(LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI).isLicenseValid());
    }
}
