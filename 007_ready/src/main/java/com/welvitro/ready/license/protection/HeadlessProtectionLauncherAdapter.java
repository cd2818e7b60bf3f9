package com.welvitro.ready.license.protection;

import com.jp.protection.pub.pro.LicenseHostPro;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Drives the licence toolkit for one module without a user interface: its licence host (the
 * module's licence file) and the floating licence server it takes a licence from.
 */
public class HeadlessProtectionLauncherAdapter {

    private final ReadyApiLicenseHostPro licenseHost;
    private volatile String floatingLicenseServerAddress;

    public HeadlessProtectionLauncherAdapter(LicensedModule licensedModule) {
        this.licenseHost = new ReadyApiLicenseHostPro(licensedModule.getLicenseFilePath());
    }

    public ReadyApiLicenseHostPro getLicenseHost() {
        return licenseHost;
    }

    public String getFloatingLicenseServerAddress() {
        return floatingLicenseServerAddress;
    }

    public void setFloatingLicenseServerAddress(String floatingLicenseServerAddress) {
        this.floatingLicenseServerAddress = floatingLicenseServerAddress;
    }

    /**
     * The licence host of one module, locked to this machine.
     */
    public static class ReadyApiLicenseHostPro extends LicenseHostPro {

        private final LockContext context = new LockContext();

        public ReadyApiLicenseHostPro(String licenseFilePath) {
            super(licenseFilePath);
        }

        public LockContext getContext() {
            return context;
        }
    }

    /**
     * The machine a licence is locked to.
     */
    public static class LockContext {

        public String getHostName() throws UnknownHostException {
            return InetAddress.getLocalHost().getHostName();
        }
    }
}
