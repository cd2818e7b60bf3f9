/*
 * Exposes the server shutdown operation under /api/v1.2/admin. It forwards the security context
 * and servlet request, unchanged, to the injected AdminResourceV3 and returns that Response as is.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.api.v2.AdminApi;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.resources.v3.AdminResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.2/admin")
public class AdminResourceV2 extends AdminApi {

    private final AdminResourceV3 adminResourceV3;

    @Inject
    public AdminResourceV2(AdminResourceV3 adminResourceV3) {
        this.adminResourceV3 = adminResourceV3;
    }

    /**
     * AllowedUsers names Role.ADMIN here, whereas most endpoints in these files give it no role
     * list. The v3 call receives the same security context and request it would get directly.
     */
    @RequiresAuthentication
    @AllowedUsers({Role.ADMIN})
    @Override
    public Response serverShutdown(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return adminResourceV3.serverShutdown(securityContext, httpServletRequest);
    }
}
