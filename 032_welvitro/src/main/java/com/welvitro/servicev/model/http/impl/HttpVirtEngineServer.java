/*
 * Engine variant that caps how many virts may run at once, using the limit from an optionally
 * injected license service, which must be set before any start.
 */
package com.welvitro.servicev.model.http.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.servicev.event.license.LicenseLimitReachedMessage;

import org.apache.log4j.Logger;

public class HttpVirtEngineServer extends HttpVirtEngine {

    private static final Logger log = Logger.getLogger(HttpVirtEngineServer.class);

    private LicenseManagerService licenseManagerService;

    @Inject
    public HttpVirtEngineServer(ReadyApiEventBus eventBus) {
        super(eventBus);
    }

    @Inject(optional = true)
    public void setLicenseManagerService(@Named("VirtServer") LicenseManagerService licenseManagerService) {
        this.licenseManagerService = licenseManagerService;
    }

    @Override
    protected boolean checkLicense() {
        int numberOfAllowedRunningVirts = licenseManagerService.getNumberOfAllowedRunningVirts();

        int runnersCount = getRunnersCount();
        // The check is strictly less-than: with 3 allowed and 3 running, starting a fourth fails
        // and the message reads "Trying to run 4 virts".
        boolean result = runnersCount < numberOfAllowedRunningVirts;

        if(!result) {
            String message = "Trying to run " + (runnersCount + 1) + " virts concurrently. License limit for allowed virts " + numberOfAllowedRunningVirts;
            log.debug(message);
            // The limit notice is posted asynchronously with the license data, and start then
            // throws.
            eventBus.postAsync(new LicenseLimitReachedMessage(message, licenseManagerService.getLicenseData()));
        }
        return result;
    }
}
