package com.welvitro.ready.license;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Licence manager of one module. A licence counts only when the module's licence file is installed
 * and the protection toolkit loads it from there; every question is answered from the file as it
 * is now, so an installed or removed licence takes effect at once.
 */
public class LicenseManagerServiceImpl implements LicenseManagerService {

    private static final Logger log = LoggerFactory.getLogger(LicenseManagerServiceImpl.class);

    private final LicensedModule licensedModule;

    public LicenseManagerServiceImpl(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    @Override
    public boolean isLicenseValid() {
        File licenseFile = new File(licensedModule.getLicenseFilePath());
        if (!licenseFile.isFile()) {
            log.debug("No {} licence installed at {}", licensedModule, licenseFile);
            return false;
        }
        License license = new LicenseHostPro(licenseFile.getAbsolutePath()).getLicense();
        if (license == null) {
            log.debug("The {} licence at {} could not be verified", licensedModule, licenseFile);
            return false;
        }
        return true;
    }
}
