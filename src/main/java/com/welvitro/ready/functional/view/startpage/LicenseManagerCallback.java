package com.welvitro.ready.functional.view.startpage;

/**
 * What the web start page may ask the desktop about licences; modules are named by their product
 * names.
 */
public interface LicenseManagerCallback {
    /**
     * The licence state of the module as JSON, or null for an unknown module.
     */
    String getLicensedModuleInfoAsJson(String module);

    void openLicenseManager(String module);

    void startTrial(String module);

    void buyPro(String module);

    void renewPro(String module);

    void sendExpirationEmail(String module);
}
