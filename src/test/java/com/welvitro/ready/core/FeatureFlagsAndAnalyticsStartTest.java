/*
 * Checks how the feature-flag manager and analytics start when their remote services cannot be
 * reached. Each test installs its own core as the global application core; keep saves the previous
 * one, and restore puts it back and clears the analytics log property so no global state leaks.
 * The first test builds a licensed core and reads the flags it has derived. The second wires the
 * analytics initializer through a Guice injector with the core module and test bindings, then
 * tracks one event and finds it in the log file that the property names.
 */
package com.welvitro.ready.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.settings.UISettings;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.analytics.AnalyticsInitializer;
import com.welvitro.ready.core.optimizely.Optimizely;
import com.welvitro.ready.core.optimizely.OptimizelyManager;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: feature flags and analytics at start-up, with the flag service and Mixpanel unreachable
 * (src/test/resources/optimizely.properties: the SDK waits one second for the service).
 */
class FeatureFlagsAndAnalyticsStartTest {
    @TempDir
    Path dir;

    /**
     * The global core from before the test, put back after it.
     */
    private SoapUICore previous;

    @BeforeEach
    void keep() {
        previous = ApplicationEnvironment.getSoapUICore();
    }

    @AfterEach
    void restore() {
        ApplicationEnvironment.setSoapUICore(previous, false);
        System.clearProperty("readyapi.analytics.log");
    }

    @Test
    void licensedCoreTakesItsFlagsFromTheBundledDatafileWhenTheServiceIsUnreachable() {
        // The settings file sits in the temporary directory, so the user's real settings are never
        // read or changed.
        SoapUIProCore core = new SoapUIProCore(null, true, dir.resolve("settings.xml").toString(), null);
        Optimizely flags = core.getOptimizelyManager();
        assertInstanceOf(OptimizelyManager.class, flags);
        assertTrue(flags.isEnabled());
        // the bundled datafile rolls multiconfig_rest out to everyone and knows no theme flag
        assertTrue(flags.isMultiConfigurationRestEnabled());
        assertFalse(flags.isThemeEnabled());
        assertFalse(flags.isGrpcSupportEnabled());
    }

    @Test
    void analyticsStartWithTheLogProviderAndCannotBeSwitchedOffWithoutAProLicence() throws Exception {
        // A base core, which has no Pro licence, set as the global core so analytics read its
        // settings.
        DefaultSoapUICore core = new DefaultSoapUICore(dir.resolve("settings.xml").toString());
        ApplicationEnvironment.setSoapUICore(core, false);
        // asked to be off, but no Pro licence: analytics stay on
        core.getSettings().setBoolean(UISettings.DISABLE_ANALYTICS, true);
        Path log = dir.resolve("analytics.log");
        // The log provider writes to the file this property names; the property is cleared after
        // the test.
        System.setProperty("readyapi.analytics.log", log.toString());

        AnalyticsManager manager = new AnalyticsManager();
        // asEagerSingleton makes the injector build the initializer during createInjector, so
        // analytics start without anything asking for the initializer.
        Guice.createInjector(new ReadyApiCoreModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(AnalyticsManager.class).toInstance(manager);
                bind(ProductInfo.class).toInstance(ReadyApiProductInfo.getInstance());
                bind(UserIdentificationInformation.class).toInstance(LicenseManagerServiceFactory.getInstance().getUserIdentificationInformation());
                bind(AnalyticsInitializer.class).asEagerSingleton();
            }
        });
        // deliver in this thread (the initializer's pool has started no thread yet)
        manager.setExecutorService(null);
        manager.trackEvent(new ActionEvent(AnalyticsManager.Category.ACTION, "OpenPreferences", Map.of()));
        assertTrue(Files.readString(log).contains("OpenPreferences"), Files.readString(log));
    }
}
