/*
 * Selects which steps the install-license wizard builds and where it starts.
 */
package com.welvitro.ready.license.ui.wizard.install;

public enum InstallLicenseMode {
    MODULE_LICENSE,
    ANY_MODULES_LICENSE,
    PENDING_ONLINE_ACTIVATION,
    PENDING_OFFLINE_ACTIVATION,
}
