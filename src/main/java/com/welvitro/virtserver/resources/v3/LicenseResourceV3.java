/*
 * Returns the current module license as a small JSON object of type, key, expiry date and owner
 * name, read from the injected SLM license state. When the state holds no license info, the
 * handler answers 200 with an empty object instead of an error.
 */
package com.welvitro.virtserver.resources.v3;

import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.virtserver.gen.resource.api.v3.LicenseApi;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

@Path("/api/v3/license")
public class LicenseResourceV3 extends LicenseApi {
    private static final String LICENSE_TYPE = "licenseType";
    private static final String LICENSE_KEY = "licenseKey";
    private static final String LICENSE_EXPIRES = "licenseExpires";
    private static final String LICENSE_OWNER = "licenseOwner";

    private final SlmLicenseState slmLicenseState;

    @Inject
    public LicenseResourceV3(SlmLicenseState slmLicenseState) {
        this.slmLicenseState = slmLicenseState;
    }

    @Override
    @RequiresAuthentication
    @Deprecated
    public Response getLicenseInfo(SecurityContext securityContext, HttpServletRequest request) {
        try {
            Map<String, Object> result = new HashMap<>();
            ModuleLicenseInfo licenseInfo = slmLicenseState.getModuleLicenseInfo();
            if (licenseInfo != null) {
                // The type is stored through toString, so the JSON carries its string form rather
                // than a structured value.
                result.put(LICENSE_TYPE, licenseInfo.getType().toString());
                result.put(LICENSE_KEY, licenseInfo.getLicenseId());
                // The expiry instant is cut to a date in the server's default zone, so an
                // expiration at 23:30 UTC is reported as the following day on a server running at
                // UTC+2.
                result.put(LICENSE_EXPIRES, licenseInfo.getExpirationDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
                result.put(LICENSE_OWNER, licenseInfo.getName());
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }
}
