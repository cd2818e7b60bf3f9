/*
 * Starts module trials in one of two ways, chosen by the Parameters. When a download URL is given,
 * the licence is fetched to a temp file, installed with the download key through the inherited
 * installLicenses, and the temp file is deleted. Otherwise the work, with the same parameters,
 * goes to SlmStartTrialAction. The download and install steps log failures and show them in error
 * dialogs, and their boolean results say whether anything was installed.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.slm.SlmStartTrialAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts trials of the selected modules: from the trial licence behind a download link when there
 * is one, otherwise through the SLM licence server.
 */
public class StartTrialAction extends AbstractLicenseUpdateAction {

    private static final Logger log = LoggerFactory.getLogger(StartTrialAction.class);

    /**
     * The modules to start trials of (a copy the action may change), and the trial licence to
     * download with its download key, if any.
     */
    public static class Parameters {
        private final List<LicensedModule> selectedModules;
        private final URL urlToDownloadTrial;
        private final String downloadKey;

        public Parameters(List<LicensedModule> selectedModules) {
            this(selectedModules, null, null);
        }

        public Parameters(List<LicensedModule> selectedModules, URL urlToDownloadTrial, String downloadKey) {
            // The copy means later changes to the caller's list do not reach the action, while the
            // action may change this copy through getSelectedModules.
            this.selectedModules = new ArrayList<>(selectedModules);
            this.urlToDownloadTrial = urlToDownloadTrial;
            this.downloadKey = downloadKey;
        }

        public List<LicensedModule> getSelectedModules() {
            return selectedModules;
        }

        public URL getUrlToDownloadTrial() {
            return urlToDownloadTrial;
        }

        public String getDownloadKey() {
            return downloadKey;
        }
    }

    public StartTrialAction() {
        super("Start Trial", "Starts a trial of the selected modules");
    }

    @Override
    public void perform(Workspace workspace, Object param) {
        // param must be a Parameters instance; null fails with a NullPointerException on the next
        // line.
        Parameters parameters = (Parameters) param;
        // A non-null URL picks the download path, which is the only path that uses the download
        // key. Its boolean result is not used here.
        if (parameters.getUrlToDownloadTrial() != null) {
            downloadAndInstallLicense(parameters.getUrlToDownloadTrial(), parameters.getDownloadKey());
        } else {
            new SlmStartTrialAction().perform(workspace, parameters);
        }
    }

    public boolean downloadAndInstallLicense(URL url, String downloadKey) {
        File licenseFile;
        try (InputStream in = url.openStream()) {
            // Only the last path segment's suffix is checked, ignoring case. "/trials/Pro.ZIP"
            // gives ".zip", and any other name, including one without a suffix, gives ".key".
            String name = new File(url.getPath()).getName();
            licenseFile = Files.createTempFile("trial-", name.toLowerCase().endsWith(".zip") ? ".zip" : ".key").toFile();
            // REPLACE_EXISTING is required because createTempFile has already made an empty file
            // at that path; without it the copy throws FileAlreadyExistsException.
            Files.copy(in, licenseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("Failed to download the trial license from {}", url, e);
            UISupport.showErrorMessage("Failed to download the trial license: " + e.getMessage());
            return false;
        }
        // The finally deletes the temp copy whether installation returns or throws, and the result
        // of delete is not checked.
        try {
            return installLicensesFromFile(licenseFile, downloadKey);
        } finally {
            licenseFile.delete();
        }
    }

    /**
     * @return whether a licence was installed from the file
     */
    public boolean installLicensesFromFile(File file, String downloadKey) {
        try {
            InstallationResult result = installLicenses(file, null, downloadKey);
            // This covers a file that was read without error but from which no licence went in. It
            // gets its own message, separate from the thrown errors below.
            if (result.nothingInstalled()) {
                UISupport.showErrorMessage("No trial license could be installed from " + file.getName());
                return false;
            }
            return true;
        } catch (IOException | InvalidLicenseException e) {
            log.error("Failed to install the trial license from {}", file, e);
            UISupport.showErrorMessage(e.getMessage());
            return false;
        }
    }
}
