/*
 * Reads licence files, either one file or a ".zip" whose ".key" entries are unpacked to a
 * temporary folder, verifies each through LicenseHostPro and ties it to a module by its product id
 * property or else by its file name. readLicenses collects every licence with its source file and
 * fails the whole file if any one fails. The install methods check that set, against requested
 * modules or validators, before install copies each source file over its module's licence file.
 * The other public methods only read: list modules, read one licence, or compare licences with
 * those installed.
 */
package com.welvitro.ready.license.util;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads licence files (one ".key" licence, or a ".zip" of them) through the licence toolkit and
 * installs the licences that verify as the licence files of their modules.
 */
public class LicenseFileUtil {

    private static final Logger log = LoggerFactory.getLogger(LicenseFileUtil.class);

    /**
     * The licence belongs to a module other than the one it was installed for.
     */
    public static class WrongModuleException extends InvalidLicenseException {
        /**
         * The module the licence names, for callers to report.
         */
        private final LicensedModule licensedModule;

        public WrongModuleException(String message, LicensedModule licensedModule) {
            super(message);
            this.licensedModule = licensedModule;
        }

        public LicensedModule getLicensedModule() {
            return licensedModule;
        }
    }

    /**
     * The modules of the licences in the file that verify; an unreadable file has none.
     */
    public static Collection<LicensedModule> getLicensedModulesForFile(String licenseFilePath) {
        // A set, so a ".zip" holding two licences of one module lists that module once, in file
        // order.
        Set<LicensedModule> modules = new LinkedHashSet<>();
        try {
            for (LicenseData license : readLicenses(new File(licenseFilePath)).keySet()) {
                modules.add(license.getLicensedModule());
            }
        } catch (IOException | InvalidLicenseException e) {
            // Failures are logged and yield an empty collection instead of an exception.
            log.warn("Unable to read the license file {}: {}", licenseFilePath, e.getMessage());
        }
        return modules;
    }

    public static InstallationResult validateAndInstallLicensesFromFile(File file, boolean backup, LicensedModule... requestedModules)
            throws IOException, InvalidLicenseException {
        Map<LicenseData, File> licenses = readLicenses(file);
        // Calling with no modules gives an empty list, which skips the module check.
        List<LicensedModule> requested = Arrays.asList(requestedModules);
        for (LicenseData license : licenses.keySet()) {
            // Every licence is checked before any is installed. Example: requested [A] and a zip
            // holding A and B throws on B and copies nothing.
            if (!requested.isEmpty() && !requested.contains(license.getLicensedModule())) {
                throw new WrongModuleException(String.format("The license in %s is a %s license", file.getName(),
                        license.getLicensedModule().getModernName()), license.getLicensedModule());
            }
        }
        return install(licenses, backup);
    }

    public static InstallationResult validateAndInstallLicensesFromFile(File file, Set<LicenseInstallationValidator> validators)
            throws IOException, InvalidLicenseException {
        Map<LicenseData, File> licenses = readLicenses(file);
        for (LicenseData license : licenses.keySet()) {
            // The existing licence is passed only when it is a regular file, else null, as the
            // validator contract states.
            File existing = new File(license.getLicensedModule().getLicenseFilePath());
            for (LicenseInstallationValidator validator : validators) {
                // The first validator that throws stops the method before anything is installed.
                validator.validateLicense(existing.isFile() ? existing : null, license);
            }
        }
        return install(licenses, true);
    }

    /**
     * The licences of a ".zip" of licence files.
     */
    public static List<ModuleLicenseInfo> readLicensesFromZip(File zip) throws IOException, InvalidLicenseException {
        return new ArrayList<>(readLicenses(zip).keySet());
    }

    /**
     * The licence in the file, which must be one of the module (a licence of another module is a
     * WrongModuleException).
     */
    public static ModuleLicenseInfo readLicense(LicensedModule module, File file) throws InvalidLicenseException {
        License license = verify(file);
        // A licence whose product id gives no module is accepted as the given module; only one
        // naming a different module is rejected.
        LicensedModule named = LicensedModule.getLicensedModuleForName(license.getProperty(LicenseData.PROPERTY_PRODUCT_ID, null));
        if (named != null && named != module) {
            throw new WrongModuleException(String.format("The license in %s is a %s license", file.getName(), named.getModernName()), named);
        }
        return new LicenseData(module, license);
    }

    /**
     * The licence in the file; its module is the one it names, else the one whose licence file has
     * the name of the path.
     */
    public static ModuleLicenseInfo readLicense(File file, String path) throws InvalidLicenseException {
        License license = verify(file);
        return new LicenseData(moduleOf(license, new File(path)), license);
    }

    private static License verify(File file) throws InvalidLicenseException {
        // A path that is not a regular file never reaches LicenseHostPro; both that case and a
        // null licence count as not verified.
        License license = file.isFile() ? new LicenseHostPro(file.getAbsolutePath()).getLicense() : null;
        if (license == null) {
            throw new InvalidLicenseException(String.format("The license in %s could not be verified", file.getName()));
        }
        return license;
    }

    /**
     * A licence of the file is restored when the same licence (same number) is already installed
     * and valid for its module, which means it was activated on this machine before.
     */
    public static LicenseRestoreResults tryToRestoreLicenses(List<ModuleLicenseInfo> licenses) throws IOException {
        List<LicensedModule> restored = new ArrayList<>();
        List<LicensedModule> notRestored = new ArrayList<>();
        for (ModuleLicenseInfo license : licenses) {
            LicensedModule module = license.getLicensedModule();
            LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance().getLicenseManager(module);
            ModuleLicenseInfo installed = licenseManager.getLicenseInfo();
            // Only licences with an id equal to that of the installed licence, and only while the
            // installed one is valid, count as restored; a licence without an id never does.
            boolean same = installed != null && licenseManager.isLicenseValid() && license.getLicenseId() != null
                    && license.getLicenseId().equals(installed.getLicenseId());
            (same ? restored : notRestored).add(module);
        }
        return new LicenseRestoreResults(restored, notRestored);
    }

    /**
     * Every licence in the file, with the file it was read from; a licence that does not verify
     * makes the whole file invalid.
     */
    static Map<LicenseData, File> readLicenses(File file) throws IOException, InvalidLicenseException {
        if (!file.isFile()) {
            throw new InvalidLicenseException("License file not found: " + file.getPath());
        }
        Map<LicenseData, File> licenses = new LinkedHashMap<>();
        // A ".zip" with no ".key" entries yields no files and so fails with "No license found".
        for (File licenseFile : licenseFilesOf(file)) {
            License license = verify(licenseFile);
            // The stored file is the one install later copies, so for a ".zip" it is the unpacked
            // copy.
            licenses.put(new LicenseData(moduleOf(license, licenseFile), license), licenseFile);
        }
        if (licenses.isEmpty()) {
            throw new InvalidLicenseException("No license found in " + file.getName());
        }
        return licenses;
    }

    private static LicensedModule moduleOf(License license, File licenseFile) throws InvalidLicenseException {
        // Product id first, then the file name. Example: a licence without a product id in a file
        // named like a module's licence file maps to that module.
        LicensedModule module = LicensedModule.getLicensedModuleForName(license.getProperty(LicenseData.PROPERTY_PRODUCT_ID, null));
        if (module == null) {
            module = LicensedModule.getLicensedModuleForLicenseFile(licenseFile.getName());
        }
        if (module == null) {
            throw new InvalidLicenseException("The license in " + licenseFile.getName() + " is for no known module");
        }
        return module;
    }

    /**
     * A ".zip" is unpacked into a temporary folder; its ".key" entries are the licences.
     */
    private static List<File> licenseFilesOf(File file) throws IOException {
        // The test ignores case, so "LICENSES.ZIP" is unpacked; any other name is read as one
        // licence file, whatever its extension.
        if (!file.getName().toLowerCase().endsWith(".zip")) {
            return List.of(file);
        }
        // A new temporary folder is made on each call.
        Path folder = Files.createTempDirectory("licenses");
        List<File> files = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : zip.stream().toList()) {
                // Only the last part of the entry's path is kept, so entries in sub-folders land
                // flat in the temporary folder.
                String name = new File(entry.getName()).getName();
                if (!entry.isDirectory() && name.toLowerCase().endsWith(".key")) {
                    Path target = folder.resolve(name);
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                    files.add(target.toFile());
                }
            }
        }
        return files;
    }

    private static InstallationResult install(Map<LicenseData, File> licenses, boolean backup) throws IOException {
        List<LicensedModule> installed = new ArrayList<>();
        List<LicensedModule> reserved = new ArrayList<>();
        for (LicenseData license : licenses.keySet()) {
            LicensedModule module = license.getLicensedModule();
            // The backup runs before the copy below overwrites the module's licence file.
            if (backup) {
                BackupLicense.getInstance().createLicenseBackupForModule(module);
            }
            Path target = new File(module.getLicenseFilePath()).toPath();
            // Parent folders are created so a first install works where no licence folder exists
            // yet.
            Files.createDirectories(target.getParent());
            Files.copy(licenses.get(license).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            // A start date after now marks a reserve licence; a null or past one marks an
            // installed licence. Example: a licence starting tomorrow goes to the reserve list.
            Date start = license.getLicenseStartDate();
            (start != null && start.after(new Date()) ? reserved : installed).add(module);
        }
        return new InstallationResult(installed, reserved);
    }
}
