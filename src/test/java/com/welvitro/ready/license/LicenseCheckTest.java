/*
 * Checks that the licence code turns down content it cannot verify, along four routes: a file
 * placed where a module's manager reads it, a zip given to the install utility, a path typed at
 * the command-line prompt, and the annotation gate together with the factory's summary checks. All
 * tests run with user.home pointed at one class-wide JUnit temp directory, set before the first
 * test and put back after the last. The tests share that directory and the factory singleton, so a
 * file one test leaves behind can be seen by the others.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor.RequiresLicenseImpl;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The licence gate with the refusing licence toolkit: made-up licence files are refused with the
 * code's messages, and the gate other code asks says no.
 */
class LicenseCheckTest {

    @TempDir
    static Path home;
    /**
     * The real user.home, kept so restoreHome can put it back; without it, test classes that run
     * later in the same JVM would see a deleted temp path.
     */
    private static String userHome;

    @BeforeAll
    static void useTemporaryHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    /**
     * Writes a small key=value text under the temp home and returns its path; nothing signs it, so
     * it can only be refused.
     */
    private static Path madeUpLicense(String name) throws Exception {
        return Files.writeString(home.resolve(name), "LicenseType=commercial\nProductID=SoapUIPro\n");
    }

    @Test
    void installedLicenseFileThatDoesNotVerifyIsRefused() throws Exception {
        LicenseManagerService manager = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.ServiceV);
        // The path the ServiceV manager reads; in a fresh temp home its parent folders do not
        // exist yet, hence createDirectories.
        Path licenseFile = Path.of(LicensedModule.ServiceV.getLicenseFilePath());
        Files.createDirectories(licenseFile.getParent());
        Files.writeString(licenseFile, "not a licence");
        try {
            // Present and valid are separate checks: the file exists, but its content does not
            // verify.
            assertTrue(manager.isLicensePresent());
            assertFalse(manager.isLicenseValid());
            // With the argument true, initLicenseSupport reports the failed check as an
            // InvalidLicenseException instead of quietly going on.
            InvalidLicenseException e = assertThrows(InvalidLicenseException.class, () -> manager.initLicenseSupport(true));
            assertTrue(e.getMessage().contains("could not be verified"), e.getMessage());
        } finally {
            // Deleted in finally so later tests in this class do not find a ServiceV licence file
            // present.
            Files.delete(licenseFile);
        }
    }

    @Test
    void zipOfLicensesIsRefusedWholeAndNamesNoModule() throws Exception {
        Path zip = home.resolve("licenses.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The entry sits in a folder and is named like a module licence file; its one-byte
            // content cannot verify.
            out.putNextEntry(new ZipEntry("bundle/loadui-license.key"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // No module is read from the zip, yet installing it still fails, and the message names the
        // entry's file name without its folder.
        assertTrue(LicenseFileUtil.getLicensedModulesForFile(zip.toString()).isEmpty());
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class,
                () -> LicenseFileUtil.validateAndInstallLicensesFromFile(zip.toFile(), false));
        assertEquals("The license in loadui-license.key could not be verified", e.getMessage());
    }

    @Test
    void commandLinePromptReadsThePathAndTheLicenseIsRefused() throws Exception {
        Path file = madeUpLicense("prompted.key");
        InputStream stdin = System.in;
        // The path is wrapped in double quotes, as a pasted path may be; the assertion below shows
        // the prompt strips them.
        System.setIn(new ByteArrayInputStream(("\"" + file + "\"\n").getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(file.toString(), CommandLineUtils.readLicenseFilePath(LicensedModule.LoadUI));
        } finally {
            System.setIn(stdin);
        }
        // A new stream is needed because the prompt consumed the first one; this time the path is
        // given without quotes.
        System.setIn(new ByteArrayInputStream((file + "\n").getBytes(StandardCharsets.UTF_8)));
        try {
            LicenseManagerService manager = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI);
            assertThrows(InvalidLicenseException.class, manager::promptForLicenseInHeadlessMode);
            // The refusal leaves the static LoadUI Pro check reporting no valid licence as well.
            assertFalse(LicenseManagerServiceFactory.isValidLoadUIProLicensePresent());
        } finally {
            System.setIn(stdin);
        }
    }

    @Test
    void gateAnswersNoForEveryModule() {
        // A requirement that accepts any module, so the gate refusing it means no module at all is
        // licensed.
        RequiresLicenseImpl requirement = new RequiresLicenseImpl().setValidModules(LicensedModule.values());
        assertFalse(new LicenseAnnotationMethodInterceptor().canProceed(requirement));
        assertFalse(LicenseManagerServiceFactory.getInstance().hasValidLicense());
        // With no ServiceV licence installed, deactivation returns 0.
        assertEquals(0, LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.ServiceV).deactivateLicense(true));
    }
}
