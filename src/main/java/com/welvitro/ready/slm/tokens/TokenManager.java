package com.welvitro.ready.slm.tokens;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.exceptions.TokenException;

import java.io.IOException;

import java.util.List;
import java.util.Map;

/**
 * The user's session with the SLM licence server: login, the licences held through it and trials
 * started through it.
 */
public interface TokenManager {

    /**
     * Rules that change how licence errors are reported while they are set.
     */
    enum NotificationRule {
        IGNORE_ACQUIRE_LICENSE_ERRORS
    }

    void addNotificationRule(NotificationRule rule);

    void removeNotificationRule(NotificationRule rule);

    /**
     * Logs in (asking the user when interactive and no stored login is accepted).
     *
     * @param interactive whether the login dialog may be shown
     * @param useStoredToken whether a login stored from earlier is tried first
     */
    void login(boolean interactive, boolean useStoredToken);

    /**
     * Logs in with the email and password of the user's account; the server's refusal is thrown.
     */
    void login(String email, String password) throws IOException, TokenException;

    void logout();

    UserProfile getCurrentUser();

    boolean isTemporaryAccessUsed();

    void activateTrialLicenses(List<LicensedModule> modules);

    /**
     * SLM product id to the status of the user's licence of it, for the products the program has.
     */
    Map<Integer, LicenseStatusInformation> getLicenseStatuses();

    boolean hasAtLeastOneValidLicense();

    /**
     * Locks a licence of the module's SLM product to this machine for the logged-in user.
     */
    void acquireLicense(LicensedModule module) throws IOException, TokenException;
}
