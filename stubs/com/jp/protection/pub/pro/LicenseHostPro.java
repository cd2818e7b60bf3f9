// Stand-in for the licence host of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central). It always refuses: it verifies no licence file, activates nothing and gets no
// floating licence from any server, so it never holds a licence.
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;

public class LicenseHostPro {

    /**
     * A host over the licence file at this path; the stand-in reads nothing from it.
     */
    public LicenseHostPro(String licenseFilePath) {
    }

    /**
     * The licence loaded from the file, or null when none could be verified, which for this
     * stand-in is always.
     */
    public License getLicense() {
        return null;
    }

    /**
     * The floating licence the server at this address lends, or null when it lends none, which
     * for this stand-in is always.
     */
    public License getFloatingLicense(String serverAddress) {
        return null;
    }

    /**
     * Activates the held licence at the toolkit's activation server for the customer; returns the
     * server's refusal, or null when activated. The stand-in server refuses every activation.
     */
    public String activateOnline(dev.entities.Customer customer) {
        return "The activation server refused to activate the license";
    }

    /**
     * Completes an offline activation with the activation key file's content; returns the refusal,
     * or null when activated. The stand-in refuses every activation key.
     */
    public String completeOfflineActivation(byte[] activationKey) {
        return "The activation key was not accepted";
    }

    /**
     * The activation request to send for an offline activation of the held licence; none is held.
     */
    public String getOfflineActivationRequest() {
        return null;
    }

    /**
     * The activation key of the held licence; none is held.
     */
    public String getActivationKey() {
        return null;
    }

    /**
     * A value kept in the toolkit's secret storage beside the licence; nothing is stored.
     */
    public String loadSecretStorageProperty(String key, String defaultValue) {
        return defaultValue;
    }
}
