package com.eviware.soapui.ready;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.RunMode;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * Licence questions of the virtualization code. The virt server runs virts under its own licence;
 * the desktop and the command line need a valid ServiceV licence.
 */
public final class LicenseCheckUtils {

    private LicenseCheckUtils() {
    }

    /**
     * Asked on each use (per request, per connector), so an installed or lost licence takes effect
     * without a restart.
     */
    public static boolean userHasAccessToServiceV() {
        LicensedModule module = RunMode.getActiveRunMode() == RunMode.VIRT_SERVER ? LicensedModule.VirtServer : LicensedModule.ServiceV;
        return LicenseManagerServiceFactory.getInstance().getLicenseManager(module).isLicenseValid();
    }

    /**
     * A licence that is not a trial for any module of the desktop (only such users may turn
     * analytics off).
     */
    public static boolean hasAtLeastOneProLicense() {
        return LicenseManagerServiceFactory.isNonTrialValidLicensePresentForAtLeastOneModule(LicensedModule.getReadyApiLicensedModules());
    }

    /**
     * Running inside a Docker container: the container marker file exists, or the first process
     * belongs to a docker control group.
     */
    public static boolean isDockerEnvironment() {
        if (new java.io.File("/.dockerenv").exists()) {
            return true;
        }
        try {
            return java.nio.file.Files.readString(java.nio.file.Path.of("/proc/1/cgroup")).contains("docker");
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
