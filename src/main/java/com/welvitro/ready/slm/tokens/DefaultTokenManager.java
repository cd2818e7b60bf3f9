/*
 * A single process-wide instance, built on the first getInstance call, holds the session. A login
 * takes a stored auth token the server still accepts, an interactive login, or an email and
 * password; it then fetches the user profile and persists the token. Acquiring a licence needs
 * that token plus the machine fingerprint from the dispatcher, and each locked licence token is
 * kept by product id. Logout releases every held licence and clears all session state. A
 * notification rule decides whether acquire failures are thrown or only logged.
 */
package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmProduct;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.services.DefaultLicenseTokenService;
import com.welvitro.ready.slm.services.DefaultLoginService;
import com.welvitro.ready.slm.services.DefaultTrialLicenseService;
import com.welvitro.ready.slm.services.DefaultUserService;
import com.welvitro.ready.slm.services.LicenseTokenService;
import com.welvitro.ready.slm.services.LoginService;
import com.welvitro.ready.slm.services.TrialLicenseService;
import com.welvitro.ready.slm.services.UserService;
import com.welvitro.ready.slm.storage.FileBasedTokenStorage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SLM session of the program: the auth token of the logged-in user (kept in "auth-token.dat"),
 * the licence tokens locked for the user's products on this machine, and the machine fingerprint
 * they are locked to.
 */
public class DefaultTokenManager implements TokenManager {

    private static final Logger log = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    /**
     * The instance is set only once, under the class lock in getInstance.
     */
    private static DefaultTokenManager instance;

    private final LoginService loginService;
    private final UserService userService;
    private final TrialLicenseService trialLicenseService;
    private final LicenseTokenService licenseTokenService;
    private final TokenDispatcher<FingerprintToken, Object> fingerprintDispatcher;
    private final AuthTokenStorage authTokenStorage = new AuthTokenStorage();
    /**
     * Keyed by SLM product id, so acquiring the same product again replaces the earlier entry. A
     * concurrent map lets logout and the validity check iterate over it while an acquire adds to
     * it.
     */
    private final Map<Integer, LicenseToken> licenseTokens = new ConcurrentHashMap<>();
    /**
     * EnumSet is not thread-safe, so every access goes through the synchronized methods below.
     */
    private final Set<NotificationRule> notificationRules = EnumSet.noneOf(NotificationRule.class);

    /**
     * Volatile lets other threads see the latest login without locking. Readers copy it into a
     * local once, so a concurrent logout cannot null it between the check and the use.
     */
    private volatile AuthToken authToken;
    private volatile UserProfile currentUser;

    /**
     * The constructor is package-private so the services and dispatcher can be passed in directly
     * rather than through getInstance.
     */
    DefaultTokenManager(LoginService loginService, UserService userService, TrialLicenseService trialLicenseService,
                        LicenseTokenService licenseTokenService, TokenDispatcher<FingerprintToken, Object> fingerprintDispatcher) {
        this.loginService = loginService;
        this.userService = userService;
        this.trialLicenseService = trialLicenseService;
        this.licenseTokenService = licenseTokenService;
        this.fingerprintDispatcher = fingerprintDispatcher;
    }

    /**
     * Synchronized so concurrent first calls create only one instance, and the registration with
     * the licence managers happens only once.
     */
    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new DefaultTokenManager(new DefaultLoginService(), new DefaultUserService(), new DefaultTrialLicenseService(),
                    new DefaultLicenseTokenService(), new FingerprintTokenDispatcher(loadExternalData()));
            // The licence managers lock SLM licences through this session.
            LicenseManagerServiceFactory.getInstance().setTokenManager(instance);
        }
        return instance;
    }

    /**
     * The data another installation shares in "slm/shared-data.json" of the data directory, if any.
     */
    private static ExternalDataToken loadExternalData() {
        Path file = ReadyApiPaths.relativeToReadyApiDataDir("slm", "shared-data.json");
        // With no file, the fingerprint dispatcher is given null.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return new ExternalDataToken(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | TokenException e) {
            log.debug("Unable to read the shared data file {}: {}", file, e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized void addNotificationRule(NotificationRule rule) {
        notificationRules.add(rule);
    }

    @Override
    public synchronized void removeNotificationRule(NotificationRule rule) {
        notificationRules.remove(rule);
    }

    private synchronized boolean hasRule(NotificationRule rule) {
        return notificationRules.contains(rule);
    }

    @Override
    public void login(boolean interactive, boolean useStoredToken) {
        try {
            AuthToken token = null;
            // The stored token is tried first, and the login dialog opens only if none is
            // accepted. Without interaction and with no stored token, the method returns and
            // leaves the session unchanged.
            if (useStoredToken) {
                token = loadStoredAuthToken();
            }
            if (token == null && interactive) {
                token = loginService.login();
            }
            if (token == null) {
                return;
            }
            setAuthToken(token);
        } catch (IOException | TokenException e) {
            // Failures never propagate from here; they reach the user only in interactive mode.
            log.info("Login to the license server failed: {}", e.getMessage());
            if (interactive) {
                UISupport.showErrorMessage(e.getMessage());
            }
        }
    }

    @Override
    public void login(String email, String password) throws IOException, TokenException {
        // Unlike the other login, this one leaves errors to the caller and shows nothing.
        setAuthToken(loginService.login(email, password));
    }

    private AuthToken loadStoredAuthToken() throws IOException {
        // The read lock lets other readers in but waits for any save under the write lock.
        authTokenStorage.lock(false);
        AuthToken stored;
        try {
            stored = authTokenStorage.load();
        } finally {
            authTokenStorage.unlock();
        }
        // A missing file and a token that cannot be parsed both arrive here as null.
        if (stored == null) {
            return null;
        }
        try {
            // A token the server rejects is deleted so it is not tried again, while an IOException
            // such as an unreachable server propagates and keeps the file.
            loginService.check(stored);
            return stored;
        } catch (TokenException e) {
            log.info("The stored login is no longer accepted: {}", e.getMessage());
            authTokenStorage.remove();
            return null;
        }
    }

    private void setAuthToken(AuthToken token) throws IOException, TokenException {
        // The profile is fetched first, so if that fails neither the in-memory token nor the
        // stored file changes.
        currentUser = userService.getUserInfo(token);
        authToken = token;
        authTokenStorage.lock(true);
        try {
            authTokenStorage.save(token);
        } finally {
            authTokenStorage.unlock();
        }
    }

    @Override
    public void logout() {
        AuthToken token = authToken;
        for (LicenseToken licenseToken : licenseTokens.values()) {
            try {
                // A failed release is logged and the loop goes on to the next licence, so one
                // failure does not keep the others locked.
                licenseTokenService.release(licenseToken, token);
            } catch (IOException e) {
                log.info("Unable to release a license: {}", e.getMessage());
            }
        }
        licenseTokens.clear();
        authTokenStorage.remove();
        // The login is cleared last, after the releases have used the copy taken above.
        authToken = null;
        currentUser = null;
    }

    @Override
    public UserProfile getCurrentUser() {
        return currentUser;
    }

    @Override
    public boolean isTemporaryAccessUsed() {
        AuthToken token = authToken;
        return token != null && token.isTemporary();
    }

    /**
     * Per module: the user logs in to the account of the trial, then the trial licence is locked to
     * this machine. A failure ends that module's trial start with the server's message.
     */
    @Override
    public void activateTrialLicenses(List<LicensedModule> modules) {
        // Each module is handled on its own, so one failed trial does not stop the rest.
        for (LicensedModule module : modules) {
            int productId = module.getSlmProductId();
            try {
                AuthToken token = trialLicenseService.startUiTrial(productId);
                // A null token skips this module without touching the session.
                if (token == null) {
                    continue;
                }
                // The trial's login replaces the current one before acquiring, so later modules
                // run under the latest trial account.
                setAuthToken(token);
                // This calls the private overload directly and skips the login check of the public
                // one; with the ignore rule set, a failure is only logged.
                acquireLicense(productId);
            } catch (IOException | TokenException e) {
                log.error("Unable to start the {} trial: {}", module.getModernName(), e.getMessage());
                UISupport.showErrorMessage(e.getMessage());
            }
        }
    }

    @Override
    public void acquireLicense(LicensedModule module) throws IOException, TokenException {
        // This guard exists only in the public overload.
        if (authToken == null) {
            throw new TokenException("Log in to the license server first.");
        }
        acquireLicense(module.getSlmProductId());
    }

    private void acquireLicense(int productId) throws IOException, TokenException {
        try {
            // The fingerprint comes from the dispatcher, which was built with the shared host data
            // if it could be read.
            LicenseToken licenseToken = licenseTokenService.acquire(productId, authToken, fingerprintDispatcher.getToken());
            licenseTokens.put(productId, licenseToken);
        } catch (IOException | TokenException e) {
            // With the rule set, the method returns normally, so the caller cannot tell that the
            // map is unchanged.
            if (hasRule(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
                log.info("Unable to acquire a license of product {}: {}", productId, e.getMessage());
            } else {
                throw e;
            }
        }
    }

    /**
     * Empty until a user is logged in; a product whose status cannot be had is left out.
     */
    @Override
    public Map<Integer, LicenseStatusInformation> getLicenseStatuses() {
        // A LinkedHashMap keeps the order of LicensedModule.values().
        Map<Integer, LicenseStatusInformation> statuses = new LinkedHashMap<>();
        AuthToken token = authToken;
        if (token == null) {
            return statuses;
        }
        for (LicensedModule module : LicensedModule.values()) {
            // Modules the server does not license are left out.
            if (module.getSlmProduct() == SlmProduct.None) {
                continue;
            }
            try {
                statuses.put(module.getSlmProductId(), licenseTokenService.getLicenseStatusInformation(module.getSlmProductId(), token));
            } catch (IOException e) {
                log.info("Unable to get the license status of {}: {}", module.getModernName(), e.getMessage());
            }
        }
        return statuses;
    }

    /**
     * A licence token held that has not expired and has started.
     */
    @Override
    public boolean hasAtLeastOneValidLicense() {
        // The method returns on the first token that passes; an empty map gives false.
        for (LicenseToken licenseToken : licenseTokens.values()) {
            try {
                licenseToken.checkExpirationDate();
                return true;
            } catch (TokenException e) {
                log.debug("License token not valid: {}", e.getMessage());
            }
        }
        return false;
    }

    /**
     * The stored login of the user.
     */
    private static class AuthTokenStorage extends FileBasedTokenStorage<AuthToken, Object> {

        @Override
        protected AuthToken stringToToken(String str, Object objectToSign) {
            // An unparsable string gives null, so load treats it the same as a missing file.
            try {
                return new AuthToken(str);
            } catch (TokenException e) {
                licenseLog.debug("Unable to read the stored login: {}", e.getMessage());
                return null;
            }
        }

        @Override
        protected String getTokenFileName() {
            // The file is kept in the "slm" folder of the data directory.
            return "auth-token.dat";
        }
    }
}
