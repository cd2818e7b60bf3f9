package com.welvitro.ready.license.protection;

import com.jp.protection.pub.pro.LicenseHostPro;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Drives the licence toolkit for one module without a user interface: its licence host (the
 * module's licence file) and the floating licence server it takes a licence from.
 */
public class HeadlessProtectionLauncherAdapter {

    private final ProtectionLauncher protectionLauncher;
    private volatile String floatingLicenseServerAddress;

    public HeadlessProtectionLauncherAdapter(LicensedModule licensedModule) {
        this.protectionLauncher = new ProtectionLauncher(new ReadyApiLicenseHostPro(licensedModule.getLicenseFilePath()));
    }

    public ProtectionLauncher getProtectionLauncher() {
        return protectionLauncher;
    }

    public ReadyApiLicenseHostPro getLicenseHost() {
        return protectionLauncher.getLicenseHost();
    }

    public String getFloatingLicenseServerAddress() {
        return floatingLicenseServerAddress;
    }

    public void setFloatingLicenseServerAddress(String floatingLicenseServerAddress) {
        this.floatingLicenseServerAddress = floatingLicenseServerAddress;
    }

    /**
     * Starts the toolkit for one module without a user interface; it runs the module's licence
     * host.
     */
    public static class ProtectionLauncher {

        private final ReadyApiLicenseHostPro licenseHost;

        ProtectionLauncher(ReadyApiLicenseHostPro licenseHost) {
            this.licenseHost = licenseHost;
        }

        public ReadyApiLicenseHostPro getLicenseHost() {
            return licenseHost;
        }
    }

    /**
     * The licence host of one module, locked to this machine.
     */
    public static class ReadyApiLicenseHostPro extends LicenseHostPro {

        private final LockContext context = new LockContext();
        private volatile String lockedHostName;

        public ReadyApiLicenseHostPro(String licenseFilePath) {
            super(licenseFilePath);
        }

        public LockContext getContext() {
            return context;
        }

        /**
         * Locks the activated licence to this machine as it is named now.
         */
        public void storeCurrentLockAttribute() {
            try {
                lockedHostName = context.getHostName();
            } catch (UnknownHostException e) {
                lockedHostName = null;
            }
        }

        public String getLockedHostName() {
            return lockedHostName;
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
