/*
 * Collects the licence file of each valid, non-floating licence manager, asks the user for a
 * target file, and writes those files as flat entries into one zip. validLicenseFiles decides what
 * goes in, actionPerformed handles the dialogs and messages, and export writes the archive.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Saves the installed licence files of the modules with a valid licence into one ".zip", for moving
 * the licences to another machine.
 */
public class ExportLicenseAction extends AbstractAction {

    public ExportLicenseAction() {
        super("Export");
        putValue(SHORT_DESCRIPTION, "Exports the installed licenses to a file");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<File> licenseFiles = validLicenseFiles();
        // This check comes before the save dialog, so the user is never asked for a path when
        // there is nothing to write.
        if (licenseFiles.isEmpty()) {
            UISupport.showErrorMessage("There is no valid license to export.");
            return;
        }
        JFileChooser chooser = new JFileChooser();
        // This name is only a suggestion in the chooser's starting directory; the user may pick
        // any path.
        chooser.setSelectedFile(new File("licenses.zip"));
        if (chooser.showSaveDialog(UISupport.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            export(licenseFiles, chooser.getSelectedFile());
            UISupport.showInfoMessage("Licenses exported to " + chooser.getSelectedFile());
        } catch (IOException ex) {
            UISupport.showErrorMessage("Failed to export the licenses: " + ex.getMessage());
        }
    }

    static List<File> validLicenseFiles() {
        List<File> files = new ArrayList<>();
        for (LicenseManagerService licenseManager : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers()) {
            if (licenseManager.isLicenseValid() && !licenseManager.isFloatingLicense()) {
                // The path comes from the module definition, so a file missing on disk only shows
                // up as an IOException during export.
                files.add(new File(licenseManager.getLicensedModule().getLicenseFilePath()));
            }
        }
        return files;
    }

    static void export(List<File> licenseFiles, File target) throws IOException {
        // The default open options create or truncate the target, so an existing file is
        // overwritten. Resources close in reverse order, so the zip writes its central directory
        // before the file stream closes.
        try (OutputStream out = Files.newOutputStream(target.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : licenseFiles) {
                // Entries use the bare file name, so two licence files with the same name make
                // ZipOutputStream throw a ZipException for a duplicate entry.
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
