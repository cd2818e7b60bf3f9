package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;

/**
 * A rule a licence must pass before it replaces the licence file installed now (null when none).
 */
public interface LicenseInstallationValidator {

    void validateLicense(File existingLicense, LicenseData license) throws InvalidLicenseException;
}
