/*
 * Guards resource requests on the licence: a request passes when a current, unexpired licence is
 * held, or when the filter was built to allow the grace period and that period is running.
 * Otherwise it is aborted with a plain-text 403 that names the module. One filter instance carries
 * a fixed choice about the grace period.
 */
package com.welvitro.readyapi.license.server;

import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.slm.SlmLicenseState;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Lets a request through only while a licence is held, or, when the check allows it, while the
 * grace period after losing one runs. Any other request is answered 403.
 */
public class LicenseFilter implements ContainerRequestFilter {
    private final SlmLicenseState slmLicenseState;
    private final LicenseModuleConfiguration licenseModuleConfiguration;
    private final LicenseGracePeriod licenseGracePeriod;
    /**
     * Fixed per instance, so resources that allow the grace period and those that do not need
     * separate filter instances.
     */
    private final boolean allowLicenseGracePeriod;

    public LicenseFilter(SlmLicenseState slmLicenseState, LicenseModuleConfiguration licenseModuleConfiguration,
                         LicenseGracePeriod licenseGracePeriod, boolean allowLicenseGracePeriod) {
        this.slmLicenseState = slmLicenseState;
        this.licenseModuleConfiguration = licenseModuleConfiguration;
        this.licenseGracePeriod = licenseGracePeriod;
        this.allowLicenseGracePeriod = allowLicenseGracePeriod;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) {
        // Passing true makes an expired licence count as none; for example a held licence with
        // daysToExpiration of -1 falls through to the grace check.
        if (slmLicenseState.getLicense(true) != null) {
            return;
        }
        // The grace period is consulted only after the licence check fails and only if this filter
        // allows it.
        if (allowLicenseGracePeriod && licenseGracePeriod.isActive()) {
            return;
        }
        // Aborting here stops the request before it reaches the resource; the body reads, for
        // example, "No valid X license" for a module named X.
        requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
                .type(MediaType.TEXT_PLAIN)
                .entity("No valid " + licenseModuleConfiguration.getName() + " license")
                .build());
    }
}
