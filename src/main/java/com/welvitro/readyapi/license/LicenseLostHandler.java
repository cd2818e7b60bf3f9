/*
 * Subscribes itself to the event bus when built and, for each LicenseLostMessage, starts the grace
 * period if the message names the module this program is configured for. Messages for other
 * modules are ignored.
 */
package com.welvitro.readyapi.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the grace period when this program's licence is lost.
 */
@Singleton
public class LicenseLostHandler {
    private static final Logger log = LoggerFactory.getLogger(LicenseLostHandler.class);

    private final LicenseModuleConfiguration licenseModuleConfiguration;
    private final LicenseGracePeriod licenseGracePeriod;

    @Inject
    public LicenseLostHandler(LicenseModuleConfiguration licenseModuleConfiguration, LicenseGracePeriod licenseGracePeriod) {
        this.licenseModuleConfiguration = licenseModuleConfiguration;
        this.licenseGracePeriod = licenseGracePeriod;
        // Registering in the constructor makes the handler listen as soon as Guice creates it; the
        // singleton scope keeps one instance per injector.
        EventBus.getEventBus().register(this);
    }

    @Handler
    public void handleLicenseLost(LicenseLostMessage message) {
        // The module's enum constant name is matched against the message's module name string, an
        // exact, case-sensitive comparison.
        if (licenseModuleConfiguration.getLicensedModule().name().equals(message.getModuleName())) {
            log.warn("The {} license was lost ({})", licenseModuleConfiguration.getName(), message.getReason());
            // Repeated losses while an end time is set do not restart the period, since
            // LicenseGracePeriod.start ignores further calls.
            licenseGracePeriod.start();
        }
    }
}
