/*
 * Returns the analytics parameters computed by AnalyticsService as a JSON body with status 200.
 * When computing or serialising them throws, it posts an asynchronous failure audit event under
 * the ANALYTICS action and returns 403 with the exception message. Authentication and the
 * user-role check run before the body executes.
 */
package com.welvitro.virtserver.resources.v3;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.virtserver.gen.resource.api.v3.AnalyticsApi;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.Map;

/**
 * Resource to handle requests for analytics info
 */
@Path("/api/v1.3/analytics")
public class AnalyticsResourceV3 extends AnalyticsApi {

    private final ReadyApiEventBus eventBus;
    private final AnalyticsService analyticsService;

    @Inject
    public AnalyticsResourceV3(AnalyticsService analyticsService, ReadyApiEventBus eventBus) {
        this.analyticsService = analyticsService;
        this.eventBus = eventBus;
    }

    /**
     * Action to get analytics info.
     *
     * @return Response (200, analytics information) or (403, Forbidden).
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAnalyticsInfo(SecurityContext sc, HttpServletRequest hsr) {
        try {
            // The map may hold only enabled=false when analytics is off or no license is found.
            // That is still a 200 response, not an error.
            Map<String, Object> result = analyticsService.getAnalyticsParameters();
            return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            // postAsync keeps the audit write from delaying the error response. Every exception is
            // recorded as unauthorized access and answered with 403, whatever actually caused it.
            eventBus.postAsync(new VirtServerAuditMessage(Audit.Action.ANALYTICS, "Unauthorized access to analytics info", AuditLogEntry.ResultEnum.FAILURE));
            return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), e.getMessage());
        }
    }
}
