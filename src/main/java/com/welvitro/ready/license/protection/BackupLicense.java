package com.welvitro.ready.license.protection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies of installed licence files, taken before a licence is replaced, so an installation that
 * fails (or is cancelled) can put the old licence back.
 */
public class BackupLicense {

    private static final Logger log = LoggerFactory.getLogger(BackupLicense.class);
    private static BackupLicense instance;

    /**
     * Module to its backup copy; a module without a licence file at backup time maps to null, so
     * reverting removes the licence installed since.
     */
    private final Map<LicensedModule, File> backups = new EnumMap<>(LicensedModule.class);

    public static synchronized BackupLicense getInstance() {
        if (instance == null) {
            instance = new BackupLicense();
        }
        return instance;
    }

    public synchronized void createLicenseBackupForModule(LicensedModule module) throws IOException {
        if (backups.containsKey(module)) {
            return;
        }
        File licenseFile = new File(module.getLicenseFilePath());
        if (!licenseFile.isFile()) {
            backups.put(module, null);
            return;
        }
        Path backup = Files.createTempFile(module.name() + "-", ".key.bak");
        Files.copy(licenseFile.toPath(), backup, StandardCopyOption.REPLACE_EXISTING);
        backups.put(module, backup.toFile());
    }

    /**
     * Licence file to backup file, for the modules that had a licence file.
     */
    public synchronized Map<String, String> getBackupFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        backups.forEach((module, backup) -> {
            if (backup != null) {
                files.put(module.getLicenseFilePath(), backup.getAbsolutePath());
            }
        });
        return files;
    }

    public synchronized void revertAllModulesExcept(List<LicensedModule> keptModules) {
        for (LicensedModule module : backups.keySet().toArray(new LicensedModule[0])) {
            if (!keptModules.contains(module)) {
                revert(module);
            }
        }
        clearBackUp();
    }

    public synchronized void revert() {
        for (LicensedModule module : backups.keySet().toArray(new LicensedModule[0])) {
            revert(module);
        }
        clearBackUp();
    }

    public synchronized void clearBackUp() {
        backups.values().stream().filter(f -> f != null).forEach(File::delete);
        backups.clear();
    }

    private void revert(LicensedModule module) {
        File backup = backups.get(module);
        Path licenseFile = new File(module.getLicenseFilePath()).toPath();
        try {
            if (backup == null) {
                Files.deleteIfExists(licenseFile);
            } else {
                Files.copy(backup.toPath(), licenseFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            log.error("Failed to restore the {} license", module, e);
        }
    }
}
