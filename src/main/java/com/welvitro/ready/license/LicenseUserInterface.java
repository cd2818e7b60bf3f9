package com.welvitro.ready.license;

/**
 * What a core shows the user while it sets up its licences; a headless core has none.
 */
public interface LicenseUserInterface {
}
