package com.welvitro.ready.license.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseUpdateAction extends AbstractSoapUIAction<Workspace> {

    private static final String LICENSE_SERVER_URL_PROPERTY = "licenseServerUrl";
    /**
     * This is mutable and replaced at class load if the licenseServerUrl system property has
     * content. Setting the property later has no effect.
     */
    public static String LICENSE_SERVER_URL = "https://activation.examplesoft.example/";

    static {
        String prop = System.getProperty(LICENSE_SERVER_URL_PROPERTY, null);
        if (StringUtils.hasContent(prop)) {
            LICENSE_SERVER_URL = prop;
        }
    }

    private Logger log = LoggerFactory.getLogger(AbstractLicenseUpdateAction.class);


    AbstractLicenseUpdateAction(String name, String description) {
        super(name, description);
    }


    /**
     * Installs all licenses found in the given srcFile. Uses {@link LicenseFileUtil#validateAndInstallLicensesFromFile}
     * to do this. All modules that were not successfully upgraded are reverted afterwards.
     *
     * @param srcFile          file containing the licenses
     * @param requestedModules modules that the user specifically requested to upgrade (may be null)
     * @param downloadKey      download key to associate with the licenses (if existing)
     * @return list of all modules that have been successfully upgraded with a new license
     * @throws IOException when a problem occurs reading files or copying license files
     */
    InstallationResult installLicenses(File srcFile, @Nullable List<LicensedModule> requestedModules, @Nullable String
            downloadKey) throws IOException, InvalidLicenseException {
        // This is declared outside the try so the finally block reverts against whatever was
        // collected, even when an exception escapes.
        List<LicensedModule> installedModules = new ArrayList<>();
        try {
            // When requestedModules is null, an empty array is passed instead of null.
            LicensedModule[] modulesArr = {};
            if (requestedModules != null) {
                modulesArr = requestedModules.toArray(modulesArr);
            }
            InstallationResult installationResult = LicenseFileUtil.validateAndInstallLicensesFromFile(srcFile, false,
                    modulesArr);

            // Each module is handled on its own. A failure is logged, and the remaining modules
            // are still tried.
            for (LicensedModule licensedModule : installationResult.getModulesWithNewLicenses()) {
                try {
                    LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance()
                            .getLicenseManager(licensedModule);
                    licenseManager.beforeInstallation(licensedModule);
                    licenseManager.setDownloadKey(downloadKey, licensedModule);
                    licenseManager.initLicenseSupport(true);
                    licenseManager.saveVersionAndInstallationType();

                    // Only modules whose license is valid after init are kept. All others are
                    // reverted by the finally block.
                    if (licenseManager.isLicenseValid()) {
                        installedModules.add(licensedModule);
                    }

                } catch (IOException e) {
                    log.error("Failed to install license for " + licensedModule, e);
                } catch (InvalidLicenseException e) {
                    // The error dialog is shown only when there is a message to show. The failure
                    // is logged either way.
                    if (StringUtils.hasContent(e.getMessage())) {
                        UISupport.showLicenseError(e.getMessage());
                    }
                    log.error("Failed to install license for " + licensedModule, e);
                }

            }

            // Reserve-license modules pass through from the file installation unchanged.
            return new InstallationResult(installedModules, installationResult.getModulesWithReserveLicense());
        } finally {
            // This runs on both return and throw, and reverts every module not in
            // installedModules.
            BackupLicense.getInstance().revertAllModulesExcept(installedModules);
        }
    }

}
