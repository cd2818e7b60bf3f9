package com.welvitro.ready.license;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tokens.TokenManager;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One licence manager per licensed module, shared by everyone who asks through getInstance() or
 * has the factory injected (the licence modules bind this same instance).
 */
public class LicenseManagerServiceFactory implements LicenseService {

    private static final Logger log = LoggerFactory.getLogger(LicenseManagerServiceFactory.class);

    private static LicenseManagerServiceFactory instance;

    private final Map<LicensedModule, LicenseManagerService> licenseManagers = new EnumMap<>(LicensedModule.class);
    private volatile TokenManager tokenManager;

    public static synchronized LicenseManagerServiceFactory getInstance() {
        if (instance == null) {
            instance = new LicenseManagerServiceFactory();
        }
        return instance;
    }

    /**
     * A functional-test licence, or a bundle licence that covers it.
     */
    public static boolean isValidSoapUIProLicensePresent() {
        return isValidLicensePresent(LicensedModule.SoapUIPro) || isValidLicensePresent(LicensedModule.ReadyAPIBundle);
    }

    public static boolean isValidLoadUIProLicensePresent() {
        return isValidLicensePresent(LicensedModule.LoadUI) || isValidLicensePresent(LicensedModule.ReadyAPIBundle);
    }

    private static boolean isValidLicensePresent(LicensedModule module) {
        return getInstance().getLicenseManager(module).isLicenseValid();
    }

    public static boolean isNonTrialValidLicensePresentForAtLeastOneModule(LicensedModule... modules) {
        for (LicensedModule module : modules) {
            LicenseManagerService licenseManager = getInstance().getLicenseManager(module);
            if (licenseManager.isLicenseValid() && !licenseManager.getLicenseInfo().isTrial()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized LicenseManagerService getLicenseManager(LicensedModule licensedModule) {
        return licenseManagers.computeIfAbsent(licensedModule, LicenseManagerServiceImpl::new);
    }

    /**
     * The toolkit is the only licence provider.
     */
    @Override
    public LicenseManagerService getLicenseManager(LicensedModule licensedModule, LicenseProvider licenseProvider) {
        return getLicenseManager(licensedModule);
    }

    public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule licensedModule) {
        return getLicenseManager(licensedModule);
    }

    public List<LicenseManagerService> getReadyApiLicenseManagers() {
        List<LicenseManagerService> managers = new ArrayList<>();
        for (LicensedModule module : LicensedModule.getReadyApiLicensedModules()) {
            managers.add(getLicenseManager(module));
        }
        return managers;
    }

    public Iterable<LicensedModule> getLicensedModules() {
        return Arrays.asList(LicensedModule.values());
    }

    public boolean hasValidLicense() {
        return getReadyApiLicenseManagers().stream().anyMatch(LicenseManagerService::isLicenseValid);
    }

    /**
     * The SLM session licences are locked through, once one exists.
     */
    public TokenManager getTokenManager() {
        return tokenManager;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    /**
     * Loads every module's licence again, after licences were installed; a module whose licence
     * file does not verify is logged (the source names who asked).
     */
    public void checkLicenses(String source) {
        for (LicensedModule module : LicensedModule.values()) {
            try {
                getLicenseManager(module).initLicenseSupport(true);
            } catch (IOException | InvalidLicenseException e) {
                log.warn("{}: the {} license could not be loaded: {}", source, module.getModernName(), e.getMessage());
            }
        }
    }

    public ProductInfo getProductInfo() {
        return ReadyApiProductInfo.getInstance();
    }

    /**
     * Who the user is for analytics: the e-mail of the first valid licence of the program, empty
     * without one.
     */
    @Override
    public UserIdentificationInformation getUserIdentificationInformation() {
        for (LicenseManagerService licenseManager : getReadyApiLicenseManagers()) {
            if (licenseManager.isLicenseValid()) {
                return new UserIdentificationInformation(licenseManager.getLicenseInfo().getEmail());
            }
        }
        return new UserIdentificationInformation("");
    }

    /**
     * Licences come from the licence files and floating servers; SLM is used when asked for.
     */
    @Override
    public boolean isSlmPreferred() {
        return false;
    }
}
