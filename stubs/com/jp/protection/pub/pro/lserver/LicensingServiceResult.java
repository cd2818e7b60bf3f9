// Stand-in for the answers of a floating licence server of the "Protection!" licensing toolkit
// (commercial, not served on Maven Central).
package com.jp.protection.pub.pro.lserver;

public class LicensingServiceResult {

    /**
     * A licence request's answer; the stand-in server grants none, so it holds only the refusal.
     */
    public static class LicenseResult {
        private final String refusal;

        public LicenseResult(String refusal) {
            this.refusal = refusal;
        }

        public String getRefusal() {
            return refusal;
        }
    }
}
