// Stand-in for the licence request data of the "Protection!" licensing toolkit's floating licence
// protocol (commercial, not served on Maven Central). Only what the built code calls.
package com.jp.protection.pub.pro.lserver;

public class LicenseData {

    public static class Request {
        private final String product;

        public Request(String product) {
            this.product = product;
        }

        public String getProduct() {
            return product;
        }
    }
}
