/*
 * Handles license events from the shared application event bus. A grace-period start is only
 * logged, a grace-period end stops every virt through DeploymentService, and an SLM license
 * install asks DeploymentService to stop virts above the newly allowed count. The constructor
 * registers the instance on the bus, so these handlers receive messages only once an instance has
 * been built by injection.
 */
package com.welvitro.virtserver.license;

import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.readyapi.license.events.LicenseGracePeriodEndedMessage;
import com.welvitro.readyapi.license.events.LicenseGracePeriodStartedMessage;
import com.welvitro.readyapi.license.events.SlmLicenseInstalledMessage;
import com.welvitro.virtserver.resources.v3.DeploymentService;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class LicenseGracePeriodListener {

    private static final Logger log = LoggerFactory.getLogger(com.welvitro.virtserver.license.LicenseGracePeriodListener.class);

    private final DeploymentService deploymentService;

    @Inject
    public LicenseGracePeriodListener(DeploymentService deploymentService) {
        this.deploymentService = deploymentService;
        EventBus.getEventBus().register(this);
    }

    @Handler
    protected void handleGracePeriodStarted(LicenseGracePeriodStartedMessage message) {
        log.info("Started license grace period");
    }


    @Handler
    protected void handleGracePeriodEnded(LicenseGracePeriodEndedMessage message) {
        log.info("Stopped license grace period, will now shutdown all virts");
        // The ended message is the only place in this class that stops virts; a started message
        // leaves running virts alone.
        deploymentService.stopAllVirts();
    }

    @Handler
    protected void handleSlmLicenseInstallMessage(SlmLicenseInstalledMessage slmLicenseInstalledMessage){
        // Runs on each install, so a license with a smaller limit trims running virts straight
        // away instead of waiting for the next start request.
        deploymentService.stopVirtsIfTooManyIsRunning();
    }
}
