/*
 * Exposes the license endpoints under /api/license: reading the current license, reclaiming it in
 * the background, activating a new one and releasing it, all delegated to slmLicenseService.
 * Activation is the involved path: null fields in the body become empty strings, and a current
 * trial license is released after its activation token is saved. The body is then converted and
 * acquired, and if acquisition throws, the saved trial token is used to reacquire the trial before
 * the exception is rethrown. Every endpoint requires authentication, and all but the read also
 * require the admin role.
 */
package com.welvitro.virtserver.resources.published;

import com.google.inject.Inject;
import com.welvitro.ready.license.slm.exceptions.CommandlineLoginException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.models.SlmActivationInfo;
import com.welvitro.readyapi.license.slm.SlmActivationInfoStorage;
import com.welvitro.readyapi.license.slm.SlmActivationInfoToken;
import com.welvitro.readyapi.license.slm.SlmLicenseService;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.published.api.LicenseApiService;
import com.welvitro.virtserver.gen.resource.published.model.ActivationInfo;
import com.welvitro.virtserver.gen.resource.published.model.NoLicenseDetails;
import com.welvitro.virtserver.resources.model.LicenseDetailsFactory;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.ServiceUnavailableException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/api/license")
public class LicenseResource implements LicenseApiService {

    private static final Logger log = LoggerFactory.getLogger(LicenseResource.class);
    private final SlmLicenseState slmLicenseState;
    private final SlmLicenseService slmLicenseService;
    private final LicenseGracePeriod licenseGracePeriod;
    private final SlmActivationInfoStorage slmActivationInfoStorage;

    @Inject
    public LicenseResource(SlmLicenseState slmLicenseState,
                           SlmLicenseService slmLicenseService,
                           LicenseGracePeriod licenseGracePeriod,
                           SlmActivationInfoStorage slmActivationInfoStorage) {
        this.slmLicenseState = slmLicenseState;
        this.slmLicenseService = slmLicenseService;
        this.licenseGracePeriod = licenseGracePeriod;
        this.slmActivationInfoStorage = slmActivationInfoStorage;
    }

    @RequiresAuthentication
    @Override
    public Response licenseGet(SecurityContext securityContext, HttpServletRequest request) {
        // Without a license the response is still 200, carrying a NoLicenseDetails with the grace
        // period end and last ping message instead of license details.
        if (slmLicenseState.hasLicense()) {
            return getSlmLicense();
        } else {
            return Response.ok(createNoLicenseDetails()).build();
        }
    }

    private Response getSlmLicense() {
        return Response.ok().entity(slmLicenseService.getLicenseDetails()).build();
    }

    private NoLicenseDetails createNoLicenseDetails() {
        return new NoLicenseDetails()
                .issuer(NoLicenseDetails.IssuerEnum.NO_LICENSE)
                .gracePeriodEndDateTime(licenseGracePeriod.getGracePeriodEndDateTime())
                .lastPingMessage(slmLicenseState.getLastPingMessage());
    }

    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    @Override
    public Response licenseReclaimPost(SecurityContext securityContext, HttpServletRequest request) {
        try {
            slmLicenseService.acquireLicenseInBackground();
            return Response.ok().build();
        } catch (Exception e) {
            // Any failure while starting the background acquisition is reported as 503 Service
            // Unavailable.
            throw new ServiceUnavailableException("Unable to reclaim the license");
        }
    }

    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response licensePost(ActivationInfo licenseBody, @Context SecurityContext securityContext,
                                @Context HttpServletRequest httpServletRequest) {
        // The caller's principal name is passed to each license service call on this path.
        String userName = securityContext.getUserPrincipal().getName();
        setDefaults(licenseBody);
        // This call runs outside the try, so if releasing the trial fails, no restore is
        // attempted; once it succeeds, the token is kept for rollback.
        Optional<SlmActivationInfoToken> previousTrialActivationToken = removeSlmTrialLicense(userName);
        SlmActivationInfo slmActivationInfo = LicenseDetailsFactory.convertSlmActivationInfo(licenseBody);

        try {
            return activateLicense(slmActivationInfo, userName);
        } catch (Exception exception) {
            // Rollback: with a saved trial token the trial is reacquired and the original
            // exception is then rethrown; without one, the exception is simply rethrown.
            previousTrialActivationToken.ifPresent(t -> restoreSlmTrialLicense(t, userName));
            throw exception;
        }
    }

    private void restoreSlmTrialLicense(SlmActivationInfoToken previousTrialActivationToken, String userName) {
        // Rebuilds activation info from the saved token. A TokenException is only logged, so that
        // failure does not replace the activation exception the caller rethrows.
        try {
            slmLicenseService.acquire(new SlmActivationInfo()
                    .server(previousTrialActivationToken.getServer())
                    .accessKey(previousTrialActivationToken.getAccessKey())
                    .clientId(previousTrialActivationToken.getClientId())
                    .clientSecret(previousTrialActivationToken.getClientSecret()), userName);
        } catch (TokenException e) {
            log.warn("Unable to restore old trial license due to {}", e.getMessage());
        }
    }

    private Response activateLicense(SlmActivationInfo slmActivationInfo, String userName) {
        try {
            return Response.ok(slmLicenseService.acquire(slmActivationInfo, userName)).build();
        } catch (LicenseActivationFailedException | CommandlineLoginException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    private Optional<SlmActivationInfoToken> removeSlmTrialLicense(String userName) {
        // Only a trial license is released here: a license must be present and its details must
        // report trial as Boolean.TRUE, so a null trial flag counts as not trial.
        if (slmLicenseState.getLicense(false) != null && Boolean.TRUE.equals(slmLicenseState.getLicenseDetails().isTrial())) {
            // Read before the release, so the credentials needed to restore the trial are in hand.
            SlmActivationInfoToken slmActivationInfoToken = slmActivationInfoStorage.getSlmActivationInfoToken();
            slmLicenseService.release(userName);
            return Optional.of(slmActivationInfoToken);
        }

        return Optional.empty();
    }

    private void setDefaults(ActivationInfo licenseBody) {
        // Each null credential field becomes an empty string before conversion, so the
        // SlmActivationInfo never receives null for these four fields.
        if (null == licenseBody.getServer()) {
            licenseBody.setServer("");
        }
        if (null == licenseBody.getAccessKey()) {
            licenseBody.setAccessKey("");
        }
        if (null == licenseBody.getClientId()) {
            licenseBody.setClientId("");
        }
        if (null == licenseBody.getClientSecret()) {
            licenseBody.setClientSecret("");
        }
    }

    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    @Override
    public Response licenseDelete(SecurityContext securityContext, HttpServletRequest request) {
        // Releases the license in the caller's name, regardless of whether it is a trial.
        String userName = securityContext.getUserPrincipal().getName();
        slmLicenseService.release(userName);
        return Response.ok().build();
    }
}
