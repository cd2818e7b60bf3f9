/*
 * Switches product analytics on or off for the server, based on license activation and an opt-in
 * signal, and makes that choice again whenever the license changes. Guice calls init after
 * constructor injection, and each license-updated, SLM-installed or SLM-uninstalled message calls
 * it again, so the decision always reflects the current state. Enabling clears the registered
 * providers, sets the configuration flag and registers a Mixpanel provider factory. That factory's
 * product info reads version and name from the license module configuration, and license id and
 * type from the analytics service. Disabling clears the providers and unsets the flag.
 */
package com.welvitro.virtserver.mixpanel;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.google.inject.Inject;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.LicenseDetails;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.impl.MixpanelProviderFactory;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.readyapi.license.events.SlmLicenseInstalledMessage;
import com.welvitro.readyapi.license.events.SlmLicenseUninstalledMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.resources.v3.AnalyticsService;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class VirtServerAnalyticsInitializer {

    private static final String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    private final static Logger log = LoggerFactory.getLogger(VirtServerAnalyticsInitializer.class);
    private final LicenseModuleConfiguration licenseModuleConfiguration;
    private final AnalyticsManager analyticsManager;
    private final ConfigurationContainer configurationContainer;
    private final AnalyticsService analyticsService;
    private final SlmLicenseState licenseState;

    @Inject
    public VirtServerAnalyticsInitializer(LicenseModuleConfiguration licenseModuleConfiguration,
                                          AnalyticsService analyticsService,
                                          AnalyticsManager analyticsManager,
                                          ConfigurationContainer configurationContainer,
                                          SlmLicenseState licenseState) {
        this.licenseModuleConfiguration = licenseModuleConfiguration;
        this.analyticsManager = analyticsManager;
        this.configurationContainer = configurationContainer;
        this.analyticsService = analyticsService;
        this.licenseState = licenseState;
    }

    // Analytics are enabled only when opted in via analytics.dat or the SHARE_ANALYTICS system property
    @Inject
    private void init() {
        // LicenseUtil.hasActivationWithSBemail returning true blocks analytics whatever else
        // holds. The relative analytics.dat path is resolved against the process's working
        // directory, and Boolean.parseBoolean gives false for an unset property, so
        // -DSHARE_ANALYTICS=true is needed for that route.
        if (!LicenseUtil.hasActivationWithSBemail() &&
                (new File("analytics.dat").exists() || Boolean.parseBoolean(System.getProperty("SHARE_ANALYTICS")))) {
            applyAnalytics();
        } else {
            clearAnalytics();
        }
    }

    private void applyAnalytics() {
        // Providers are cleared first so that every call from the license handlers starts from an
        // empty list before adding its single Mixpanel factory.
        analyticsManager.clearProviders();
        configurationContainer.setAnalyticsEnabled(true);
        // A new product info object is built on each enable, so its analytics parameters are
        // fetched fresh after every license change.
        analyticsManager.registerAnalyticsProviderFactory(new MixpanelProviderFactory(projectToken, new VirtServerProductInfo(), true));
    }

    private void clearAnalytics() {
        analyticsManager.clearProviders();
        configurationContainer.setAnalyticsEnabled(false);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage updateMessage) {
        init();
    }

    @Handler
    public void handleSlmLicenseInstalledMessage(SlmLicenseInstalledMessage slmLicenseInstalledMessage) {
        init();
        try {
            // An SLM install also records an install event with the module license info and the
            // current epoch milliseconds as text. Any failure is logged and swallowed, after init
            // has already re-applied the analytics setting.
            ReadyApiLicenseAnalytics.getInstance().trackEvent(ReadyApiActions.INSTALL_SLM_LICENSE.getActionName(), licenseState.getModuleLicenseInfo(), Long.toString(System.currentTimeMillis()));
        } catch (Exception e) {
            log.error("Unable to create analytics event", e);
        }
    }

    @Handler
    public void handleSlmLicenseUninstalledMessage(SlmLicenseUninstalledMessage slmLicenseInstalledMessage) {
        init();
    }

    /**
     * Non-static inner class, so it can read the enclosing instance's licenseModuleConfiguration
     * and analyticsService.
     */
    class VirtServerProductInfo implements ProductInfo {

        private final Map<String, Object> analyticsParameters;

        public VirtServerProductInfo() {
            // The parameters are captured once here; later changes are seen only when
            // applyAnalytics builds a new instance.
            analyticsParameters = analyticsService.getAnalyticsParameters();
        }

        @Override
        public String getVersion() {
            return licenseModuleConfiguration.getVersion();
        }

        public String getName() {
            return licenseModuleConfiguration.getName();
        }

        public String getLicenseId() {
            // The cast expects the service to store this value as a String; a missing key yields
            // null.
            return (String) analyticsParameters.get("id");
        }

        public String getLicenseType() {
            return (String) analyticsParameters.get("licenseType");
        }

        /**
         * Expiry is reported as false and per-tool details as empty, whatever the license state.
         */
        public boolean isLicenseExpired() {
            return false;
        }

        public Map<String, LicenseDetails> getLicensePerTool() {
            return Collections.emptyMap();
        }
    }
}
