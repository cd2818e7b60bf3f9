package com.welvitro.ready.support.preferences;

import com.eviware.soapui.support.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Licence facts kept in the user's preferences across installations: per module, the program
 * version a trial and a pro licence were last installed in ("0.0.0" for never), and the e-mail
 * addresses licences were activated with.
 */
public class LicenseUserPreferences {

    public static final String NO_VERSION = "0.0.0";
    private static final String TRIAL_VERSION_KEY = "trialVersion.";
    private static final String PRO_VERSION_KEY = "proLicenseVersion.";
    private static final String ACTIVATION_EMAILS_KEY = "activationEmails";

    private Preferences node() {
        return Preferences.userRoot().node(UserPreferences.ROOT_NODE_NAME.replace('.', '/')).node("license");
    }

    public String getTrialVersion(String moduleName) {
        return node().get(TRIAL_VERSION_KEY + moduleName, NO_VERSION);
    }

    public void setTrialVersion(String moduleName, String version) {
        node().put(TRIAL_VERSION_KEY + moduleName, version);
    }

    public String getVersionForProLicense(String moduleName) {
        return node().get(PRO_VERSION_KEY + moduleName, NO_VERSION);
    }

    public void setVersionForProLicense(String moduleName, String version) {
        node().put(PRO_VERSION_KEY + moduleName, version);
    }

    public Iterable<String> getActivationEmails() {
        List<String> emails = new ArrayList<>();
        for (String email : node().get(ACTIVATION_EMAILS_KEY, "").split(",")) {
            if (!email.isBlank()) {
                emails.add(email.trim());
            }
        }
        return emails;
    }
}
