/*
 * Serves analytics information under /api/v1.2/analytics. It passes the security context and
 * servlet request straight to the injected AnalyticsResourceV3, so with no v2-specific conversion,
 * the v1.2 response body is whatever v3 builds.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.virtserver.gen.resource.api.v2.AnalyticsApi;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.resources.v3.AnalyticsResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.2/analytics")
public class AnalyticsResourceV2 extends AnalyticsApi {
    private final AnalyticsResourceV3 analyticsResourceV3;

    @Inject
    public AnalyticsResourceV2(AnalyticsResourceV3 analyticsResourceV3) {
        this.analyticsResourceV3 = analyticsResourceV3;
    }

    /**
     * AllowedUsers carries no role list here, in contrast to the Role.ADMIN list on the admin
     * shutdown and HAR endpoints.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAnalyticsInfo(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return analyticsResourceV3.getAnalyticsInfo(securityContext, httpServletRequest);
    }
}
