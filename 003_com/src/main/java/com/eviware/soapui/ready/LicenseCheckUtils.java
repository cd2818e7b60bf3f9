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
}
