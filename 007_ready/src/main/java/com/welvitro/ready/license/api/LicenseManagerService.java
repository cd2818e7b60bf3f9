package com.welvitro.ready.license.api;

/**
 * Licence state of one licensed module.
 */
public interface LicenseManagerService {

    boolean isLicenseValid();
}
