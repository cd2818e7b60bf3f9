package com.welvitro.ready.license;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.slm.SlmToolsFactory;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;

/**
 * Licence start-up pieces of the desktop: the download key the installer was started with (system
 * property "readyapi.downloadKey", it names the trial to download) and taking the desktop's
 * licences from the user's SLM account.
 */
public class LicenseBootstrap {

    public static final String DOWNLOAD_KEY_PROPERTY = "readyapi.downloadKey";

    private static LicenseBootstrap instance;
    private static volatile String downloadKey = System.getProperty(DOWNLOAD_KEY_PROPERTY);

    public static synchronized LicenseBootstrap getInstance() {
        if (instance == null) {
            instance = new LicenseBootstrap();
        }
        return instance;
    }

    private static final SlmToolsFactory slmToolsFactory = new SlmToolsFactory();

    public static SlmToolsFactory getSlmToolsFactory() {
        return slmToolsFactory;
    }

    /**
     * The licence managers of the desktop's modules.
     */
    public static LicenseService getLicenseService() {
        return LicenseManagerServiceFactory.getInstance();
    }

    public static String getDownloadKey() {
        return downloadKey;
    }

    /**
     * The trial of the download key has been installed (or given up); it is not offered again.
     */
    public static void clearDownloadKey() {
        downloadKey = null;
    }

    /**
     * Logs in to the licence account (asking the user unless a stored login is accepted) and locks
     * the licences of the desktop's modules from it.
     */
    public void acquireSlmLicenses() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        tokenManager.login(true, true);
        if (tokenManager.getCurrentUser() == null) {
            return;
        }
        for (LicenseManagerService licenseManager : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers()) {
            licenseManager.activateLicense();
        }
    }
}
