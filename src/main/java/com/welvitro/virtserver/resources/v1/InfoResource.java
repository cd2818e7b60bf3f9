/*
 * Exposes the v1.1 activity log endpoint by forwarding it, with the caller's security context and
 * request, to InfoResourceV3.
 */
package com.welvitro.virtserver.resources.v1;

import com.google.inject.Inject;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v1.InfoApi;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.1/info")
@LicenseCheck
public class InfoResource extends InfoApi{

    private InfoResourceV3 v3;

    @Inject
    public InfoResource(InfoResourceV3 v3){
        this.v3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getActivityLog(SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.getActivityLog(securityContext, request);
    }
}
