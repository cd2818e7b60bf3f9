/*
 * Tests licence-side event handling with no licence installed, with user.home redirected to a
 * temporary directory for the whole class. The idle test installs a fresh core with short
 * idle-check and licence-unlock delays and listens on the shared event bus. It polls the bus with
 * await and inspects the handler's private future, dialog and executor through reflection. The
 * reminder test checks that no licensed module reports an expiring Pro licence, and that the
 * survey handler wants a survey only for a negative count. The analytics test registers a provider
 * factory whose provider appends every event to a list, then checks the parameters the licence
 * analytics attach.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.impl.EmptyProductInfo;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.events.ApplicationIdleMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;

import net.engio.mbassy.listener.Handler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Licence analytics events are built from a licence (the events go to a capturing sink here); the
 * idle handler and the reminder rule decide as the code does, with no licence installed.
 */
class LicenseAnalyticsTest {

    /**
     * Static so the class-level setup can use it; every test in the class shares this one
     * directory as its home.
     */
    @TempDir
    static Path home;
    /**
     * The real home, restored once all tests have run.
     */
    private static String userHome;

    @BeforeAll
    static void useTemporaryHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    public static class IdleMessages {
        /**
         * A concurrent list, because the bus may deliver messages on another thread while the test
         * reads the size.
         */
        final List<ApplicationIdleMessage> received = new CopyOnWriteArrayList<>();

        @Handler
        public void idle(ApplicationIdleMessage message) {
            received.add(message);
        }
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, then asserts, so a condition
     * still false after that fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void idleHandlerMarksTheBusIdleUntilAMessageAndShowsNoDialogWithoutAFloatingLicence() throws Exception {
        SoapUICore previous = ApplicationEnvironment.getSoapUICore();
        boolean commandLine = RuntimeEnvironment.isCommandLine();
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(home.resolve("settings.xml").toString()), true);
        Settings settings = ApplicationEnvironment.getSoapUICore().getSettings();
        // Short delays keep the idle check and the licence check inside the test's waits.
        settings.setLong("IdleApplicationHandler@idle_check_delay", 2);
        settings.setLong("IdleApplicationHandler@license_unlock_delay", 1);
        MBassadorEventBus bus = (MBassadorEventBus) ReadyApiCoreModule.getEventBus();
        IdleMessages listener = new IdleMessages();
        bus.register(listener);
        // Posting any message marks the bus active, so the first await proves it turns idle again
        // on its own.
        bus.post("activity");
        IdleApplicationHandler handler = new IdleApplicationHandler();
        try {
            await(bus::isIdle);
            // The idle message itself makes the bus active again, and the listener gets it exactly
            // once.
            bus.post(new ApplicationIdleMessage());
            assertFalse(bus.isIdle());
            assertEquals(1, listener.received.size());
            await(bus::isIdle);
            // Gives the licence check that the handler scheduled time to run before its state is
            // inspected.
            Thread.sleep(1500);
            // The floating-licence check ran and found no floating licence: no inactivity dialog.
            assertFalse(((ScheduledFuture<?>) field(handler, "licenseCheckFuture")).isDone());
            assertNull(field(handler, "dialog"));
        } finally {
            ((ScheduledExecutorService) field(handler, "executor")).shutdownNow();
            bus.unregister(listener);
            // Restores both the previous core and the command-line flag that was read before the
            // test.
            ApplicationEnvironment.setSoapUICore(previous, commandLine);
        }
    }

    @Test
    void reminderRuleFindsNoExpiringLicenceAndOffersTheSurveyOnlyOnceExpired() {
        for (LicensedModule module : LicensedModule.getReadyApiLicensedModules()) {
            assertFalse(LicenseUtil.proLicenseExpires(LicenseManagerServiceFactory.getInstance().getLicenseManager(module)));
        }
        SurveyHandler survey = new SurveyHandler();
        // A count of 0 does not make a survey needed; a count of -1 does, and the survey link
        // names that module.
        survey.processExpiredLicense(new LicenseExpirationStruct(LicensedModule.ServiceV, "L-7", 0));
        assertFalse(survey.isSurveyNeeded());
        survey.processExpiredLicense(new LicenseExpirationStruct(LicensedModule.LoadUI, "L-8", -1));
        assertTrue(survey.isSurveyNeeded());
        assertTrue(((JLabel) survey.getSurveyLink()).getText().contains("modules=LoadUI\""));
    }

    @AfterEach
    void clear() {
        // Removing the providers stops the capturing sink from receiving events from other tests,
        // and the property is cleared so it applies only to the test that set it.
        Analytics.getAnalyticsManager().clearProviders();
        System.clearProperty(LicenseUtil.IGNORE_SMARTBEAR_LICENSE_CHECK);
    }

    @Test
    void licenceEventCarriesTheLicenceAndTheDownloadKey() {
        System.setProperty(LicenseUtil.IGNORE_SMARTBEAR_LICENSE_CHECK, "true");
        List<ActionEvent> events = new CopyOnWriteArrayList<>();
        // The factory returns a provider that is just a method reference adding each event to the
        // list.
        AnalyticsProviderFactory capture = () -> events::add;
        Analytics.getAnalyticsManager().registerAnalyticsProviderFactory(capture);
        ModuleLicenseInfo trial = new ModuleLicenseInfo() {
            public String getName() { return "Tester"; }
            public String getOrganization() { return "Org"; }
            public Date getExpirationDate() { return new Date(); }
            public LicenseType getType() { return LicenseType.TRIAL; }
            public String getLicenseId() { return "L-7"; }
            public String getModuleName() { return LicensedModule.ServiceV.name(); }
        };

        ReadyApiLicenseAnalytics analytics = new ReadyApiLicenseAnalytics(new EmptyProductInfo());
        analytics.trackEvent("InstallLicense", trial, "1700000000000");
        analytics.trackEvent("InstallLicense", trial, "1700000000001", "dk-1");
        // Three calls produce only two InstallLicense events, because a null licence yields none.
        analytics.trackEvent("InstallLicense", null, "1700000000002");

        assertEquals(2, events.stream().filter(e -> e.getName().equals("InstallLicense")).count());
        ActionEvent plain = events.get(0);
        assertEquals("L-7", plain.getParameters().get("LicenseID"));
        // Without an activation ID the parameter is still present, but empty.
        assertEquals("", plain.getParameters().get("ActivationID"));
        assertEquals("TRIAL", plain.getParameters().get("licenseType"));
        assertEquals("ServiceV", plain.getParameters().get("ReadyApiModule"));
        // DownloadKey appears only when the overload that takes a download key is used.
        assertTrue(!plain.getParameters().containsKey("DownloadKey"));
        assertEquals("dk-1", events.get(1).getParameters().get("DownloadKey"));
    }
}
