/*
 * Answers six info operations in two ways. The about call and the two audit-log calls wrap an
 * ApiResponseMessage with code 4 and a constant text in a 200 reply. The release-notes call and
 * both server-name calls go through notImplemented for a 501 reply tagged with the ERROR code.
 * Nothing is stored, so calls may come in any order.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Each call returns 200 with a fixed message.
 */
public class InfoApiServiceImpl extends InfoApiService {
    @Override
    public Response getAboutInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * None of the filter arguments is read, so an inverted range, such as timestampGTE greater
     * than timestampLTE, gets the same 200 body as a valid one.
     */
    @Override
    public Response getAuditLog(Integer from, Long timestampGTE, Long timestampLTE, Boolean reverse, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getAuditLogByDeploymentID(Long deploymentId, Integer from, Long timestampGTE, Long timestampLTE, Boolean reverse, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getReleaseNotes(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response getServerName(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    /**
     * The signature carries only the security context and the request, and neither is read, so no
     * name is taken from the call.
     */
    @Override
    public Response setServerName(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    /**
     * The release notes and the server name are answered by the info resource itself; these later
     * endpoints have no generated default, so a call reaching here gets 501 Not Implemented.
     */
    private static Response notImplemented() {
        // A new Response is built on each call, so the three callers never share a builder or an
        // entity.
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new ApiResponseMessage(ApiResponseMessage.ERROR, "Not implemented"))
                .build();
    }
}
