// Stand-in for the licence host of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central). It always refuses: it verifies no licence file, so it never holds a licence.
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;

public class LicenseHostPro {

    private final String licenseFilePath;

    public LicenseHostPro(String licenseFilePath) {
        this.licenseFilePath = licenseFilePath;
    }

    /**
     * The licence loaded from the file, or null when none could be verified, which for this
     * stand-in is always.
     */
    public License getLicense() {
        return null;
    }
}
