package com.welvitro.ready.license.protection;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.slm.SlmProduct;

/**
 * Licensed modules. Each carries its own licence file in the data directory and, where the SLM
 * server licenses it, its SLM product.
 */
public enum LicensedModule {
    SoapUIPro("Functional Test", "soapui-pro-license.key", SlmProduct.FunctionalTest),
    SoapUING("Functional Test Base", "soapui-ng-license.key", SlmProduct.None),
    LoadUI("Performance Test", "loadui-license.key", SlmProduct.PerformanceTest),
    ServiceV("Virtualization", "servicev-license.key", SlmProduct.Virtualization),
    ReadyAPIBundle("Bundle", "bundle-license.key", SlmProduct.None),
    VirtServer("Virtualization Server", "virtserver-license.key", SlmProduct.VirtualizationServer);

    private final String modernName;
    private final String licenseFileName;
    private final SlmProduct slmProduct;

    LicensedModule(String modernName, String licenseFileName, SlmProduct slmProduct) {
        this.modernName = modernName;
        this.licenseFileName = licenseFileName;
        this.slmProduct = slmProduct;
    }

    public String getModernName() {
        return modernName;
    }

    public String getLicenseFileName() {
        return licenseFileName;
    }

    public String getLicenseFilePath() {
        return ReadyApiPaths.readyApiDataDir().resolve(licenseFileName).toString();
    }

    public SlmProduct getSlmProduct() {
        return slmProduct;
    }

    public Integer getSlmProductId() {
        return slmProduct.getId();
    }

    /**
     * The modules the desktop manages licences for, one licence manager entry each.
     */
    public static LicensedModule[] getReadyApiLicensedModules() {
        return new LicensedModule[]{SoapUIPro, LoadUI, ServiceV};
    }

    /**
     * By constant name or modern name; null when neither matches.
     */
    public static LicensedModule getLicensedModuleForName(String name) {
        for (LicensedModule module : values()) {
            if (module.name().equals(name) || module.modernName.equals(name)) {
                return module;
            }
        }
        return null;
    }

    /**
     * The module whose licence file has this name (a path is reduced to its file name); null for a
     * file no module uses.
     */
    public static LicensedModule getLicensedModuleForLicenseFile(String licenseFile) {
        String fileName = new java.io.File(licenseFile).getName();
        for (LicensedModule module : values()) {
            if (module.licenseFileName.equalsIgnoreCase(fileName)) {
                return module;
            }
        }
        return null;
    }
}
