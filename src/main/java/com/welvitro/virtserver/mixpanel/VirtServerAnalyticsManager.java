/*
 * Sends server analytics through ReadyApiAnalytics, enriched with environment and configuration
 * details. updateMixpanelUser sends a Mixpanel profile update built from license info plus Java
 * version and OS, unless settings disable analytics or hasActivationWithSBemail is true.
 * trackEvent lays the caller's parameters over a freshly computed default set and sends the result
 * under the VIRTSERVER category. The defaults are version, Java, OS, password complexity, lockout
 * and running-virt limit. The singleton keeps no state beyond its injected collaborators.
 */
package com.welvitro.virtserver.mixpanel;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.UISettings;
import com.google.inject.Inject;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.analytics.ReadyApiAnalytics;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.license.VirtServerLicenseUtil;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class VirtServerAnalyticsManager {
    private static final String SERVER_VERSION = "version";
    /**
     * Read once at class load; if the property is absent, the stored value is null.
     */
    private static final String JAVA_VERSION_PROPERTY = System.getProperty("java.version");
    private static final String JAVA_VERSION = "javaVersion";
    private static final String OS = "$os";
    private static final String OS_NAME = System.getProperty("os.name");
    private static final String STRONG_PASSWORD = "strongPassword";
    private static final String LOCKOUT_MODE = "lockoutMode";
    private static final String MAX_RUNNING_VIRTS = "maxRunningVirts";

    private final ReadyApiAnalytics analytics;
    private final ProductInfo productInfo;
    private final ConfigurationContainer configurationContainer;
    private final VirtServerLicenseUtil virtServerLicenseUtil;

    @Inject
    public VirtServerAnalyticsManager(VirtServerLicenseUtil virtServerLicenseUtil,
                                      ReadyApiAnalytics analytics,
                                      ProductInfo productInfo,
                                      ConfigurationContainer configurationContainer
    ) {
        this.virtServerLicenseUtil = virtServerLicenseUtil;
        this.analytics = analytics;
        this.productInfo = productInfo;
        this.configurationContainer = configurationContainer;
    }

    public boolean isAnalyticsDisabled() {
        Settings settings = ApplicationEnvironment.getSettings();
        // A missing setting defaults to true, so analytics count as disabled unless the setting is
        // explicitly false.
        return settings.getBoolean(UISettings.DISABLE_ANALYTICS, true);
    }

    public void updateMixpanelUser() {
        if (isAnalyticsDisabled() || LicenseUtil.hasActivationWithSBemail()) {
            return;
        }

        // The returned map is modified in place here, so the utility must return a mutable map.
        Map<String, String> params = virtServerLicenseUtil.getLicenseInfoForAnalytics();
        params.put(JAVA_VERSION, JAVA_VERSION_PROPERTY);
        params.put(OS, OS_NAME);
        // Profile updates carry a null action name; only the category and parameters identify
        // them.
        analytics.trackAction(AnalyticsManager.Category.MIXPANEL_PROFILE, null, params);
    }

    private Map<String, String> createDefaultParameters() {
        Map<String, String> params = new HashMap<>();

        if (productInfo != null) {
            params.put(SERVER_VERSION, productInfo.getVersion());
        }

        params.put(JAVA_VERSION, JAVA_VERSION_PROPERTY);
        params.put(OS, OS_NAME);

        params.put(STRONG_PASSWORD, configurationContainer.isPasswordComplexityModeEnabled() ? "true" : "false");
        // Lockout is reported as on only for a positive timeout; zero or a negative value reports
        // "false".
        params.put(LOCKOUT_MODE, configurationContainer.getLockoutTimeout() > 0 ? "true" : "false");

        int numberOfAllowedRunningVirts = virtServerLicenseUtil.getNumberOfAllowedRunningVirts();
        // The limit is sent only when positive: 5 adds "5", while 0 leaves the key out entirely.
        if(numberOfAllowedRunningVirts > 0) {
            params.put(MAX_RUNNING_VIRTS, String.valueOf(numberOfAllowedRunningVirts));
        }

        return params;
    }


    public void trackEvent(String actionName, Map<String, String> parameters) {
        Map<String, String> defaultParameters = createDefaultParameters();

        if (parameters != null) {
            // Caller entries override defaults with the same key; for example, passing "version"
            // replaces the product version.
            defaultParameters.putAll(parameters);
        }
        analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, actionName, defaultParameters);
    }

    public void trackEvent(String actionName) {
        trackEvent(actionName, null);
    }
}
